package com.ap.android.trunk.sdk.core.utils;

import android.util.Log;

/**
 * Log of the AP ad SDK. Verbose, debug and info lines are written only while the log switch is on
 * (off by default); warnings and errors always.
 */
public final class LogUtils {
    /**
     * Every tag gets this prefix, e.g. tag "EventTracker" logs as "APSDK-EventTracker".
     */
    private static final String PREFIX = "APSDK-";
    /**
     * volatile, so a switch set on one thread holds for logging on all threads.
     */
    private static volatile boolean enabled = false;

    private LogUtils() {
    }

    public static void logSwitch(boolean on) {
        enabled = on;
    }

    public static void v(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" instead of handing null to
            // Log.
            Log.v(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.v(PREFIX + tag, String.valueOf(msg), tr);
        }
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.d(PREFIX + tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.i(PREFIX + tag, String.valueOf(msg), tr);
        }
    }

    /**
     * Warnings and errors ignore the switch.
     */
    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }
}
