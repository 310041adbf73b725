package oaid;

import java.util.Calendar;

/**
 * Day comparisons by the phone's clock.
 */
public class DateUtils {

    /**
     * True when both instants fall on the same calendar day in the device's default time zone, by
     * year and day of year.
     */
    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
