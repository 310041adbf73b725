package com.torbedor.iReader.local.filelocal;

import android.os.Environment;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Helpers of the local book lists: where the scan looks, and the time groups of the index.
 * The time groups are coded 1 today, 2 this week, 3 this month, 4 earlier; label rows carry
 * the code as their title and show it through toLabel.
 */
public class LocalFileHelper {

    /**
     * The codes are the characters 1 to 4, not the digits. A label row's title can hold them
     * without clashing with a letter or '#'.
     */
    public static final char TIME_TODAY = 1;
    public static final char TIME_WEEK = 2;
    public static final char TIME_MONTH = 3;
    public static final char TIME_EARLIER = 4;

    /** The folders the book scan walks: the shared storage, when it is there. */
    public static String[] getScanPaths() {
        List<String> paths = new ArrayList<>();
        try {
            // If the shared storage is not mounted, or the check fails, the result is an empty
            // array.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File root = Environment.getExternalStorageDirectory();
                if (root != null) {
                    paths.add(root.getAbsolutePath());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return paths.toArray(new String[0]);
    }

    /**
     * The starts of today, of this week (Monday) and of this month, in milliseconds, for
     * getTimeTitle.
     */
    public static long[] getTimeBoundaries() {
        Calendar c = Calendar.getInstance();
        // This is midnight today, in the default time zone.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        Calendar week = (Calendar) c.clone();
        week.setFirstDayOfWeek(Calendar.MONDAY);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Setting Monday can land after today; stepping back a week keeps it in the past. For
        // example, on Sunday the 7th the week starts on Monday the 1st.
        if (week.getTimeInMillis() > today) {
            week.add(Calendar.WEEK_OF_YEAR, -1);
        }
        Calendar month = (Calendar) c.clone();
        // This is the 1st of the month at midnight. Early in a month it can fall after the week's
        // start.
        month.set(Calendar.DAY_OF_MONTH, 1);
        return new long[]{today, week.getTimeInMillis(), month.getTimeInMillis()};
    }

    /** The time group of a moment, against getTimeBoundaries. */
    public static char getTimeTitle(long[] boundaries, long time) {
        // The boundaries must come from getTimeBoundaries, checked in this order. A future time
        // counts as today. A time this week but in the last month is still TIME_WEEK.
        if (time >= boundaries[0]) {
            return TIME_TODAY;
        }
        if (time >= boundaries[1]) {
            return TIME_WEEK;
        }
        if (time >= boundaries[2]) {
            return TIME_MONTH;
        }
        return TIME_EARLIER;
    }

    /** The text of a time group code. */
    public static String toLabel(char code) {
        switch (code) {
            case TIME_TODAY:
                return APP.getString(R.string.local_time_today);
            case TIME_WEEK:
                return APP.getString(R.string.local_time_week);
            case TIME_MONTH:
                return APP.getString(R.string.local_time_month);
            // Any other code shows as earlier.
            default:
                return APP.getString(R.string.local_time_earlier);
        }
    }

    /** A file's time as the index shows it, e.g. 2024-01-05. */
    public static String formatDate(long time) {
        // A new format is made on each call because one SimpleDateFormat must not be shared
        // between threads. It uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
