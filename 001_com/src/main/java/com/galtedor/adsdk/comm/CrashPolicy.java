package com.galtedor.adsdk.comm;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * When the SDK's crash monitor runs and when its reports are uploaded: the monitor is on unless
 * switched off, and reports are uploaded while the day has seen at most {@link #MAX_UPLOADS_PER_DAY}
 * crashes, so a crash loop does not flood the server.
 */
public final class CrashPolicy {
    private static final String PREFS = "galtedor_crash_policy";
    private static final String KEY_DAY = "day";
    private static final String KEY_COUNT = "count";
    private static final String KEY_MONITOR = "monitor";
    public static final int MAX_UPLOADS_PER_DAY = 5;

    private CrashPolicy() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String today() {
        // The US locale keeps the digits ASCII. The day follows the device's time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Counts one more crash for today. */
    public static void recordCrash(Context context) {
        SharedPreferences sp = prefs(context);
        String day = today();
        // A stored day that differs from today restarts the count, so counts never carry over
        // midnight.
        int count = day.equals(sp.getString(KEY_DAY, "")) ? sp.getInt(KEY_COUNT, 0) : 0;
        sp.edit().putString(KEY_DAY, day).putInt(KEY_COUNT, count + 1).apply();
    }

    public static boolean shouldUpload(Context context) {
        SharedPreferences sp = prefs(context);
        if (!today().equals(sp.getString(KEY_DAY, ""))) {
            // No crash recorded today means uploads are allowed.
            return true;
        }
        // With recordCrash called first, the fifth crash of a day still uploads and the sixth does
        // not.
        return sp.getInt(KEY_COUNT, 0) <= MAX_UPLOADS_PER_DAY;
    }

    public static boolean isMonitorEnabled(Context context) {
        // On unless it was explicitly switched off.
        return prefs(context).getBoolean(KEY_MONITOR, true);
    }

    public static void setMonitorEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_MONITOR, enabled).apply();
    }
}
