package com.torbedor.app.did

import com.torbedor.iReader.app.URL

/**
 * Where the device id is requested from. The address follows the API host of URL (which the
 * system property `ireader.server` can point elsewhere) unless set here.
 */
object DidSettings {
    private const val DID_PATH = "/api/device/register"

    /**
     * Volatile so a URL set on one thread is seen by requests on others.
     */
    @Volatile
    private var didUrl: String? = null

    /**
     * The base is read on each call; setting null goes back to it.
     */
    @JvmStatic
    fun getDidValue(): String = didUrl ?: (URL.URL_BASE_PHP + DID_PATH)

    @JvmStatic
    fun setDidValue(url: String?) {
        didUrl = url
    }
}
