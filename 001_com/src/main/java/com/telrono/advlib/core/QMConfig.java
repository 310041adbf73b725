package com.telrono.advlib.core;

import java.util.Map;

/**
 * The media app's settings for the SDK: the values the app chooses to hand over (the SDK reads
 * no device ids itself). Keys of the map: "is_control", and whatever else the app sets.
 */
public class QMConfig implements IURLAdapter {
    private final String androidId;
    private final Map<String, Object> map;

    public QMConfig(String androidId, Map<String, Object> map) {
        this.androidId = androidId == null ? "" : androidId;
        this.map = map;
    }

    public String getAndroidId() {
        return androidId;
    }

    /** May be null. */
    public Map<String, Object> getMap() {
        return map;
    }
}
