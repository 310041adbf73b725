package com.vivo.mobilead.util;

import android.util.Log;

/**
 * Log of the ad SDK.
 */
public final class AdLog {
    /**
     * Every tag gets this prefix, so all of the SDK's logs can be filtered together.
     */
    private static final String PREFIX = "VivoAd.";

    private AdLog() {
    }

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into "null" so that logging does not fail.
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }
}
