/*
 * Sends error logs to logcat only when LogSwitch is enabled, and always forwards tag, message and
 * throwable (null for the two-argument form) to ErrorLog.error.
 */
package app.core.base.logging.adapter;

import android.util.Log;

import debug.LogSwitch;

import app.log.AppLog;

public class LogAdapter extends AppLog.LogcatLogger {

    @Override
    public void logError(String tag, String msg) {
        if (LogSwitch.isEnabled()) {
            Log.e(tag, msg);
        }
        ErrorLog.error(tag, msg, null);
    }

    @Override
    public void logError(String tag, String msg, Throwable throwable) {
        if (LogSwitch.isEnabled()) {
            Log.e(tag, msg, throwable);
        }
        ErrorLog.error(tag, msg, throwable);
    }
}
