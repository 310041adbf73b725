package com.torbedor.iReader.voice.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Small time helpers: hours to milliseconds, a duration in seconds as text, and today's date.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static long hour2Millisecond(int hours) {
        return TimeUnit.HOURS.toMillis(hours);
    }

    /** A duration in seconds as text: "1小时5分钟", "5分钟" or "30秒". */
    public static String getTimeString(int seconds) {
        // A negative duration prints as "0秒".
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return minutes > 0 ? hours + "小时" + minutes + "分钟" : hours + "小时";
        }
        if (minutes > 0) {
            return minutes + "分钟";
        }
        // Reached only under a minute. Leftover seconds are dropped above that: 3725 gives
        // "1小时2分钟".
        return seconds + "秒";
    }

    /** Today as yyyy-MM-dd. */
    public static String getDateStrNow() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}
