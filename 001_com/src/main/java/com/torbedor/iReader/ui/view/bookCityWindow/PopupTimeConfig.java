package com.torbedor.iReader.ui.view.bookCityWindow;

import org.json.JSONObject;

/**
 * The time window of a strategy-center pop-up: its code and the start and end times (ms).
 * Times sent in seconds are turned into ms.
 */
public class PopupTimeConfig {

    public int code;
    public long startTime;
    public long endTime;

    public void parse(JSONObject jo) {
        if (jo == null) {
            return;
        }
        // The camelCase key wins, and the snake_case or id key is the fallback. When both are
        // missing, the value is 0.
        code = jo.optInt("code", jo.optInt("id"));
        startTime = toMillis(jo.optLong("startTime", jo.optLong("start_time")));
        endTime = toMillis(jo.optLong("endTime", jo.optLong("end_time")));
    }

    private static long toMillis(long time) {
        // Ten digits or fewer is a time in seconds.
        return time > 0 && time < 100000000000L ? time * 1000 : time;
    }
}
