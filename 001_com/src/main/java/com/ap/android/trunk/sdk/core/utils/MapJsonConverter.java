package com.ap.android.trunk.sdk.core.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Report and request parameters as JSON.
 */
public final class MapJsonConverter {
    private MapJsonConverter() {
    }

    public static JSONObject toJson(Map<String, ?> map) {
        // A null map gives an empty object, never null.
        return map == null ? new JSONObject() : new JSONObject(map);
    }
}
