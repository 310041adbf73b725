package com.galtedor.adsdk.comm;

import android.util.Log;

/**
 * Log of the SDK: its core (config, downloads, images, crash capture, video) and its ad adapters
 * (bidding, feed, splash, reward, interstitial); quiet unless {@link #enabled}. The short and long
 * names (i/info, d/debug, w/warn, e/error) log alike.
 */
public final class LogUtil {
    /**
     * False until the host app sets it, so by default nothing is logged. Every method reads it on
     * every call.
     */
    public static boolean enabled = false;

    private LogUtil() {
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into "null" before it reaches Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        // The long names call the short ones, so one enabled check covers both.
        d(tag, msg);
    }

    /**
     * log is one more alias of d.
     */
    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (enabled) {
            // Log prints the stack trace of tr after the message.
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    /**
     * logError is one more alias of e.
     */
    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
