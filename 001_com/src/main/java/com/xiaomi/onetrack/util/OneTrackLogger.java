package com.xiaomi.onetrack.util;

import android.util.Log;

/**
 * Log of the OneTrack and ad SDK parts. Debug and info lines are written only while debugEnabled
 * is on (off by default); warnings and errors always.
 */
public final class OneTrackLogger {
    private static final String PREFIX = "OneTrack-";

    public static volatile boolean debugEnabled = false;

    private OneTrackLogger() {
    }

    /** The tag a class logs under. */
    public static String makeTag(String name) {
        return PREFIX + name;
    }

    public static String formatTag(String name) {
        return makeTag(name);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }
}
