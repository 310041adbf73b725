/*
 * Formats milliseconds as zero-padded minutes:seconds and drops leftover milliseconds, so 125900
 * gives 125 s, which is "02:05".
 */
package com.galtedor.adsdk.video;

public class TimeFormatter {
    public static String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
}
