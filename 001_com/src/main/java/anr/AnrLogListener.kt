/*
 * Receives log text passed on by AnrChecker, with a level or without one.
 */
package anr

import android.content.Context

interface AnrLogListener {
    fun onLogLevel(context: Context, level: Int, logcat: String)
    fun onLog(context: Context, logcat: String)
}
