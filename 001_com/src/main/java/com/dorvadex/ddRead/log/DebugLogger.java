package com.dorvadex.ddRead.log;

import android.util.Log;

/**
 * Debug messages of the app's flows.
 */
public final class DebugLogger {

    private static final String TAG = "DebugLogger";

    private DebugLogger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
