/*
 * Static checks and flags: whether tracking may proceed, the enabled and report switches, an
 * interval in milliseconds picked by index, and the last reported network state. The flags are
 * static fields shared process-wide, and no method requires another to be called first.
 */
package com.xiaomi.onetrack.cache;

import android.text.TextUtils;

import com.xiaomi.onetrack.crypto.RemoteConfig;
import com.xiaomi.onetrack.util.OneTrackLogger;
import com.xiaomi.onetrack.util.StringUtils;

import mimo_1011.strings.codec.StringDecoder;

public class Checks {

    private static volatile boolean enabled;
    private static volatile boolean reportEnabled = true;
    private static String logTag = StringDecoder.decode(new byte[]{}, "");

    /**
     * Tracking is allowed only when the first two remote key values are both non-empty and
     * StringUtils.shouldSkip returns false for the tag; any exception, such as a key array shorter
     * than two entries, is logged and yields false.
     */
    public static boolean shouldTrack() {

        try {
            String[] keyValues = RemoteConfig.getInstance().getKeyValues();

            boolean cloudDisabled =
                    TextUtils.isEmpty(keyValues[0]) || TextUtils.isEmpty(keyValues[1]);
            boolean fuseValid = StringUtils.shouldSkip(logTag);
            if (!cloudDisabled && !fuseValid) {

                return true;
            }
        } catch (Exception e) {

            OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, ""), e);
        }
        return false;
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static boolean isReportEnabled() {
        return reportEnabled;
    }

    public static void setReportEnabled(boolean reportEnabled) {
        Checks.reportEnabled = reportEnabled;
    }

    /**
     * Returns 0 at once when debug logging is on; otherwise index i reads threshold i + 1, so
     * index 0 reads entry 1, and the 60000 default stays if that lookup throws.
     */
    public static int getIntervalMillis(int index) {
        int interval = 1 * 60000;
        if (OneTrackLogger.debugEnabled) {

            OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, ""));
            return 0;

        }

        try {

            interval = ReportConfig.getThresholds().get(index + 1);
        } catch (Exception e) {
            // 取不到时使用默认间隔
        }

        OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, "") + interval);
        return interval;
    }

    public static synchronized void setEnabled(boolean enabled) {
        Checks.enabled = enabled;
    }



    /**
     * The connection state when the network may not be read directly: the last state the system
     * reported.
     */
    public static boolean isNetworkConnected() {
        return com.xiaomi.onetrack.persist.monitor.StateMonitor.getInstance().isConnected();
    }
}
