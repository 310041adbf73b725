/*
 * Tells whether two epoch-millisecond timestamps fall on the same calendar day.
 */
package app.oaid3;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static boolean isSameDay(long time1, long time2) {
        Date date = new Date(time1);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Date date2 = new Date(time2);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        // Each field is read in the default time zone and locale of Calendar.getInstance, so the
        // answer can depend on the device zone; the year and month must match before the day is
        // compared.
        if (calendar.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)) {
            return false;
        }

        if (calendar.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH)) {
            return false;
        }

        if (calendar.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }

        return false;
    }
}
