package com.torbedor.app.did.provider

import android.content.Context

/**
 * One source of an identifier sent to the device-id service: its parameter name and the
 * (possibly slow) lookup of the value. A null or blank value is left out of the request.
 */
interface IdProvider {
    val key: String

    /**
     * Suspends, so the lookup may do slow work; null when there is no value.
     */
    suspend fun fetchId(context: Context): String?
}
