package com.telrono.advlib.__remote__.core.common.util;

import java.util.Locale;

/**
 * Formats durations for the ad views.
 */
public final class TimeFormatUtils {
    private TimeFormatUtils() {
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on; e.g. 75 gives "01:15". */
    public static String formatDuration(int seconds) {
        // Negative input shows as "00:00".
        int s = Math.max(0, seconds);
        int hours = s / 3600;
        int minutes = s % 3600 / 60;
        int secs = s % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device language; 3725 seconds gives
            // "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
