package com.torbedor.app.did

import android.util.Log
import com.torbedor.iReader.tools.LOG

/**
 * The log of the device-id module (tag "AppDid").
 */
object AppDidLogger {
    const val TAG = "AppDid"

    @JvmStatic
    @JvmOverloads
    fun log(level: Int = Log.DEBUG, msg: String, throwable: Throwable? = null) {
        // The stack trace goes into the same entry as the message.
        val text = if (throwable != null) msg + "\n" + Log.getStackTraceString(throwable) else msg
        // VERBOSE and any unknown level are logged as debug.
        when (level) {
            Log.ERROR -> LOG.E(TAG, text)
            Log.WARN -> LOG.W(TAG, text)
            Log.INFO -> LOG.I(TAG, text)
            else -> LOG.D(TAG, text)
        }
    }
}
