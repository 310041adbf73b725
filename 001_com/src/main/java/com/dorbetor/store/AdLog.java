package com.dorbetor.store;

import android.util.Log;

/**
 * Log of the mediation SDK; quiet unless {@link #enabled}. {@link #getMessage} gives the text kept
 * under a message key; no table is bundled, so it gives the key itself.
 */
public final class AdLog {
    private static final String TAG = "DorbetorAd";
    /**
     * Public and mutable so the host can switch logging on; every output method checks it at each
     * call.
     */
    public static boolean enabled = false;

    private AdLog() {
    }

    public static String getMessage(String key) {
        return key;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf makes a null message the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void logException(Throwable e) {
        // A null throwable logs nothing; its message may be null, hence String.valueOf.
        if (enabled && e != null) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }
}
