package com.evvolin.ssp.ad.statusbar;

import java.util.Locale;

/** Formats a byte count for display, e.g. 1536 -> "1.50KB", 5242880 -> "5.00MB". */
public final class FileSizeFormatter {
    private FileSizeFormatter() {
    }

    public static String formatFileSize(long size) {
        // Negative sizes also fall here, for example -5 gives "-5B".
        if (size < 1024) {
            return size + "B";
        }
        double value = size / 1024.0;
        // Locale.US keeps "." as the decimal sign. Values just under a step round up in
        // formatting: 1048575 gives "1024.00KB".
        if (value < 1024) {
            return String.format(Locale.US, "%.2fKB", value);
        }
        value /= 1024.0;
        if (value < 1024) {
            return String.format(Locale.US, "%.2fMB", value);
        }
        // There is no unit above GB, so 2 TB shows as "2048.00GB".
        return String.format(Locale.US, "%.2fGB", value / 1024.0);
    }
}
