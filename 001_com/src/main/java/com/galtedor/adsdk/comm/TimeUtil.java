package com.galtedor.adsdk.comm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as the crash report writes them. */
public final class TimeUtil {
    private TimeUtil() {
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The
        // device's time zone is used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A span in milliseconds as "H:mm:ss", e.g. 3723000 gives "1:02:03". */
    public static String formatDuration(long millis) {
        // Hours do not wrap at 24: 90000000 ms gives "25:00:00".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
