/*
 * Static logging front end whose replaceable logger field defaults to a LogcatLogger. Only
 * warn(tag, msg) and error(...) forward to the logger. The logcat implementation writes through
 * Log.e, and only while LogSwitch.isEnabled() is true.
 */
package app.log;

import android.util.Log;

import debug.LogSwitch;

public class AppLog {
    /**
     * Public and mutable; assigning null stops all forwarding, because every method checks it for
     * null first.
     */
    public static Logger logger = new LogcatLogger();

    public static void verbose(String tag, String msg) {
        if (logger != null && LogSwitch.isEnabled()) {
        }
    }

    public static void debug(String tag, String msg) {
        if (logger != null && LogSwitch.isEnabled()) {
        }
    }

    public static void info(String tag, String msg) {
        if (logger != null && LogSwitch.isEnabled()) {
        }
    }

    public static void warn(String tag, String msg) {
        // There is no LogSwitch check here; the switch is applied inside LogcatLogger, so a custom
        // Logger decides for itself.
        if (logger != null) {
            logger.logError(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable throwable) {
        if (logger != null && LogSwitch.isEnabled()) {
        }
    }

    public static void error(String tag, String msg, Throwable throwable) {
        if (logger != null) {
            logger.logError(tag, msg, throwable);
        }
    }

    public static class LogcatLogger implements Logger {

        @Override public void logError(String tag, String msg) {
            if (LogSwitch.isEnabled()) {
                Log.e(tag, msg);
            }
        }

        @Override public void logError(String tag, String msg, Throwable throwable) {
            if (LogSwitch.isEnabled()) {
                Log.e(tag, msg, throwable);
            }
        }
    }
}
