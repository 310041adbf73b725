package com.evvolin.ssp.ad.statusbar;

import android.util.Log;

/** Log of the ad SDK; quiet unless {@link #debug} is on. */
public final class AdLogger {
    private static final String TAG = "EvvolinAd";
    /**
     * The flag is read on each call. The message text is still built at the call site while it is
     * off.
     */
    public static boolean debug = false;

    private AdLogger() {
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void dNoClassName(String msg) {
        if (debug) {
            // String.valueOf logs a null message as "null" instead of throwing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void eNoClassName(String where, String msg) {
        if (debug) {
            Log.e(TAG, where + ": " + msg);
        }
    }
}
