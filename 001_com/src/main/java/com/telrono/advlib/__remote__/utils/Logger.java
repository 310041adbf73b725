package com.telrono.advlib.__remote__.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Log of the ad library; quiet unless {@link #enabled}. Messages may be format strings with
 * arguments ({@code %s}, {@code %d}).
 */
public final class Logger {
    public static final String TAG = "TelronoAd";
    /**
     * Checked on each call, so turning it on takes effect for the next message.
     */
    public static boolean enabled = false;

    private Logger() {
    }

    public static void log(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format(format, args));
    }

    /** Logs at an android.util.Log level (Log.DEBUG, Log.ERROR, ...). */
    public static void log(int level, String tag, String msg) {
        if (enabled) {
            // A null tag falls back to TAG; a null message is logged as "null".
            Log.println(level, tag == null ? TAG : tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format(format, args));
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void info(String msg) {
        log(Log.INFO, TAG, msg);
    }

    private static String format(String format, Object... args) {
        // Without arguments the message is used as is, so a literal % in it isn't read as a
        // format.
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        try {
            // Locale.US so numbers format the same on every device.
            return String.format(Locale.US, format, args);
        } catch (Exception e) {
            return format;
        }
    }
}
