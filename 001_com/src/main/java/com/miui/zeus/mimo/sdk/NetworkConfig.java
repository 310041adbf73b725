/*
 * Time constants and small time helpers: formatting a timestamp, testing whether a timestamp falls
 * within today in the default calendar, and testing whether a timestamp lies further than a given
 * duration from now. Each helper first checks PatchProxy and returns its result when the call is
 * handled there.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.util.OneTrackLogger;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import mimo_1011.strings.codec.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class NetworkConfig {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");

    /**
     * Millisecond constants. ONE_WEEK_MS is 7 × 86,400,000 = 604,800,000, below Integer.MAX_VALUE
     * (2,147,483,647), so an int holds it. They are public and not final, so any code can reassign
     * them.
     */
    public static int ONE_SECOND_MS = 1000;
    public static int ONE_MINUTE_MS = 60000;
    public static int ONE_HOUR_MS = 3600000;
    public static int HALF_DAY_MS = 43200000;
    public static int ONE_DAY_MS = 86400000;
    public static int ONE_WEEK_MS = 604800000;

    /** Timeout of one ad request, in ms (downloads take three times this). */
    public static final int BASE_TIMEOUT = 10000;
    /** How long after its download an app install still counts for the ad, in ms. */
    public static final long INSTALL_TIMEOUT_MILLIS = 30 * 60000L;

    /**
     * Not instantiable; every member is static.
     */
    private NetworkConfig() {
    }

    public static String getNowFormatted() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2722, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        return formatTime(System.currentTimeMillis());
    }

    public static boolean isToday(long time) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Long(time)}, null, changeQuickRedirect, true, 2721, new Class[]{Long.TYPE}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);

        long thisDayStartTimestamp = calendar.getTimeInMillis();
        // ONE_DAY_MS is widened to long in this addition, so the sum cannot overflow.
        long nextDayStartTimestamp = thisDayStartTimestamp + ONE_DAY_MS;

        // Half-open window [start, start + one day): a time exactly at the next day's start counts
        // as not today.
        return time >= thisDayStartTimestamp && time < nextDayStartTimestamp;
    }

    public static String formatTime(long time) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Long(time)}, null, changeQuickRedirect, true, 2723, new Class[]{Long.TYPE}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        try {
            Date date = new Date(time);
            // A new SimpleDateFormat on each call avoids sharing one instance between threads,
            // since that class is not thread-safe. On failure the error is logged and an empty
            // string is returned instead of throwing.
            return new SimpleDateFormat(StringDecoder.decode(new byte[]{}, "")).format(date);
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), e);
            return "";
        }
    }

    public static boolean isExpired(long timestamp, long duration) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Long(timestamp), new Long(duration)}, null, changeQuickRedirect, true, 2724, new Class[]{Long.TYPE, Long.TYPE}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }

        // The absolute difference makes future timestamps count like past ones. Example: timestamp
        // = now + 5,000 with duration 3,000 gives 5,000 > 3,000, so it is expired. A difference
        // exactly equal to the duration is not expired.
        return Math.abs(System.currentTimeMillis() - timestamp) > duration;
    }
}
