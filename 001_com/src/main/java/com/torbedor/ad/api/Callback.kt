package com.torbedor.ad.api

/**
 * The reply of the ad plugin; the same callback the module proxies use.
 */
typealias Callback = com.torbedor.iReader.module.idriver.Callback
