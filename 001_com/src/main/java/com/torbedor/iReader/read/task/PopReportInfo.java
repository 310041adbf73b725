package com.torbedor.iReader.read.task;

import org.json.JSONObject;

/**
 * The coin multiplier of a gold task's config: between the start and end times (ms) the rewards
 * count multipleStatus times.
 */
public class PopReportInfo {
    private long multipleStartTime;
    private long multipleEndTime;
    private int multipleStatus;

    /** The multiplier of the config; null when it has none. */
    public static PopReportInfo parseGoldTaskConfig(JSONObject config) {
        // Only the presence of multiple_status decides; missing times then read as 0.
        if (config == null || !config.has("multiple_status")) {
            return null;
        }
        PopReportInfo info = new PopReportInfo();
        info.multipleStartTime = config.optLong("multiple_start_time");
        info.multipleEndTime = config.optLong("multiple_end_time");
        info.multipleStatus = config.optInt("multiple_status");
        return info;
    }

    public long getMultipleStartTime() {
        return multipleStartTime;
    }

    public long getMultipleEndTime() {
        return multipleEndTime;
    }

    public int getMultipleStatus() {
        return multipleStatus;
    }

    /** True while now is inside the multiplier's time and the multiplier is above 1. */
    public boolean inMultipleTime() {
        long now = System.currentTimeMillis();
        // Both ends are inclusive. A status of 0 or 1 never counts, and missing times (both 0)
        // always give false because now is past 0.
        return multipleStatus > 1 && now >= multipleStartTime && now <= multipleEndTime;
    }
}
