package cn.jy.ad.code;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's counters in {@link SdkPrefs}: per-day counts, and the times (in seconds) of each slot's
 * displays and requests within the last day, which the slot limits of
 * {@link AdConfigManager#canServe} are checked against.
 */
public class CacheStore {
    /**
     * Older times are dropped on each write, so a key's time list spans at most one day.
     */
    private static final long DAY_SECONDS = 24 * 3600L;

    private SdkPrefs prefs;

    /**
     * Opened lazily; before appContext is set it stays null, reads give null and writes are
     * dropped.
     */
    private synchronized SdkPrefs prefs() {
        if (prefs == null && AppState.appContext != null) {
            prefs = new SdkPrefs(AppState.appContext);
        }
        return prefs;
    }

    public String getString(String key) {
        SdkPrefs p = prefs();
        return p == null ? null : p.getString(key);
    }

    public void putString(String key, String value) {
        SdkPrefs p = prefs();
        if (p != null) {
            p.getStorage().edit().putString(key, value).apply();
        }
    }

    public long getLong(String key) {
        try {
            String value = getString(key);
            // A missing or non-numeric value counts as 0.
            return TextUtils.isEmpty(value) ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    /**
     * Eight digits, year, month, day, in the default time zone, so per-day keys roll over at local
     * midnight.
     */
    public String currentDay() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Counts one event of key for the day, and keeps its time. */
    public synchronized void increment(String day, String key) {
        // The day's count is under key_day and the times under key_ts; the lock keeps two
        // increments from losing a count.
        setLong(key + "_" + day, getLong(key + "_" + day) + 1);
        addTime(key);
    }

    public synchronized void markRequested(String adSlotId) {
        addTime("api_i_req" + adSlotId);
    }

    /**
     * A failure is counted for the day and its time kept, like a display.
     */
    public void markFailed(String adSlotId) {
        increment(currentDay(), "api_i_dfl" + adSlotId);
    }

    /** True when the slot was displayed limit times today. */
    public boolean checkDailyLimit(String adSlotId, int limit) {
        return getLong("api_i_dsh" + adSlotId + "_" + currentDay()) >= limit;
    }

    /** True when the slot was displayed limit times in the last hour. */
    public boolean checkHourlyLimit(String adSlotId, int limit) {
        // Uses the time list, not the day counter, so the hour can span midnight.
        return countSince("api_i_dsh" + adSlotId, 3600) >= limit;
    }

    /** True when the slot was displayed limit times in the last minute. */
    public boolean checkPerMinute(String adSlotId, int limit) {
        return countSince("api_i_dsh" + adSlotId, 60) >= limit;
    }

    /** True when the slot was requested limit times in the last window seconds. */
    public boolean isWithinRate(String adSlotId, int limit, int window) {
        return countSince("api_i_req" + adSlotId, window) >= limit;
    }

    /** True when the slot's last display is less than seconds ago. */
    public boolean checkSinceLast(String adSlotId, int seconds) {
        // seconds - 1 makes the edge exclusive: with 30, a display exactly 30 s ago no longer
        // counts.
        return countSince("api_i_dsh" + adSlotId, seconds - 1) > 0;
    }

    private int countSince(String key, long seconds) {
        // Counts times at or after now minus seconds: with 60 and now 1000, times 940 to 1000
        // count.
        long from = now() - seconds;
        int count = 0;
        for (String time : TextUtils.split(getTimes(key), ",")) {
            // Times are whole seconds; a non-numeric entry throws NumberFormatException.
            if (!time.isEmpty() && Long.parseLong(time) >= from) {
                count++;
            }
        }
        return count;
    }

    private String getTimes(String key) {
        String times = getString(key + "_ts");
        return times == null ? "" : times;
    }

    private void addTime(String key) {
        long now = now();
        StringBuilder kept = new StringBuilder();
        for (String time : TextUtils.split(getTimes(key), ",")) {
            // Keeps times newer than one day before now, then appends now, giving e.g.
            // "100,200,300".
            if (!time.isEmpty() && Long.parseLong(time) > now - DAY_SECONDS) {
                kept.append(time).append(',');
            }
        }
        putString(key + "_ts", kept.append(now).toString());
    }

    private static long now() {
        // Seconds, not milliseconds, to match the stored times.
        return System.currentTimeMillis() / 1000L;
    }
}
