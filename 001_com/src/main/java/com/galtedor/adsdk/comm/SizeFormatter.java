package com.galtedor.adsdk.comm;

import java.util.Locale;

/** Byte counts as people read them. */
public final class SizeFormatter {
    private SizeFormatter() {
    }

    /** Bytes as "12.3MB" (or KB/B below a megabyte). */
    public static String format(long bytes) {
        // Units are binary: 1536 gives "1.5KB" and 1048576 gives "1.0MB". Locale.US keeps the
        // decimal point a dot, and negative counts fall through to "B".
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024f));
        }
        if (bytes >= 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        }
        return bytes + "B";
    }
}
