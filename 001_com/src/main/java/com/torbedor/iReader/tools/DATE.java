package com.torbedor.iReader.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates and day boundaries. The "fixed" values use the server-corrected clock
 * (Util.getServerTimeOrPhoneTime); the others use the given time or the phone clock.
 */
public class DATE {

    private static final String YMD = "yyyy-MM-dd";
    private static final String YMDHM = "yyyy-MM-dd HH:mm";
    private static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private static String format(String pattern, long time) {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static long currDateLong() {
        return System.currentTimeMillis();
    }

    public static String getDateYMD() {
        return getDateYMD(System.currentTimeMillis());
    }

    public static String getDateYMD(long time) {
        return format(YMD, time);
    }

    public static String getDateYMDHM(long time) {
        return format(YMDHM, time);
    }

    public static String getDateYMDHMS(long time) {
        return format(YMDHMS, time);
    }

    /** The hour of day, two digits, by the phone clock. */
    public static String getDateH() {
        return format("HH", System.currentTimeMillis());
    }

    public static long getFixedTimeStamp() {
        return Util.getServerTimeOrPhoneTime();
    }

    public static String getFixedDateYMD() {
        return getDateYMD(getFixedTimeStamp());
    }

    /** The start of the day that holds the time, in milliseconds. */
    public static long getDayBegin(long time) {
        // Uses the default time zone, so days begin at local midnight.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The start of today by the server-corrected clock. */
    public static long getDayBegin() {
        return getDayBegin(getFixedTimeStamp());
    }

    public static long getTodayStartTime() {
        return getDayBegin();
    }

    public static long getWeekStartTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDayBegin());
        // Weeks start on Monday whatever the locale.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // If setting the weekday moved the date past now, step back one week so the start is never
        // in the future.
        if (c.getTimeInMillis() > getFixedTimeStamp()) {
            c.add(Calendar.WEEK_OF_YEAR, -1);
        }
        return c.getTimeInMillis();
    }

    public static long getMonthStartTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDayBegin());
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** Whether the yyyy-MM-dd date is today by the server-corrected clock. */
    public static boolean isSameDate(String date) {
        return date != null && date.equals(getFixedDateYMD());
    }

    public static boolean isSameDayOfMillis(long a, long b) {
        return getDayBegin(a) == getDayBegin(b);
    }

    /** Whole calendar days from the second time to the first (positive when first is later). */
    public static int getOffsetDay(long first, long second) {
        // Rounding absorbs 23- and 25-hour days at daylight-saving changes: three calendar days
        // give 3.
        return (int) Math.round((getDayBegin(first) - getDayBegin(second)) / (double) ONE_DAY);
    }

    /** Whole minutes from the second time to the first. */
    public static int getOffsetMinutes(long first, long second) {
        // Truncates toward zero: 90 seconds gives 1, and -90 seconds gives -1.
        return (int) ((first - second) / (60L * 1000));
    }

    /** Compares two yyyy-MM-dd dates: negative, zero or positive. */
    public static int compareYMD(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        // Plain text order works because yyyy-MM-dd is fixed-width and zero-padded.
        return a.compareTo(b);
    }

    /** The time a date text stands for ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"); 0 if none fits. */
    public static long getDateLong(String date) {
        if (date == null) {
            return 0;
        }
        // Longest pattern first: parse ignores trailing text, so trying yyyy-MM-dd first would
        // drop the time.
        String[] patterns = {YMDHMS, YMDHM, YMD};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.getDefault());
                // Strict parsing, so "2020-13-01" fails instead of rolling over into the next
                // year.
                f.setLenient(false);
                return f.parse(date.trim()).getTime();
            } catch (ParseException ignore) {
            }
        }
        return 0;
    }

    /**
     * The yyyy-MM-dd dates from the given date over offset days: for -3, the date and the two days
     * before it.
     */
    public static List<String> getDateOffsetDayList(Date date, int offset) {
        List<String> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(date == null ? new Date() : date);
        // An offset of 0 still gives one date, the starting one.
        int count = Math.max(1, Math.abs(offset));
        int step = offset < 0 ? -1 : 1;
        SimpleDateFormat f = new SimpleDateFormat(YMD, Locale.getDefault());
        for (int i = 0; i < count; i++) {
            list.add(f.format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, step);
        }
        return list;
    }
}
