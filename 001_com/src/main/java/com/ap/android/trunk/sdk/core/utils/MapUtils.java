package com.ap.android.trunk.sdk.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Map helpers of the AP ad SDK: report and request parameters built from parallel key and value
 * arrays, and typed reads of such maps.
 */
public final class MapUtils {
    private MapUtils() {
    }

    /**
     * Pairs keys[i] with values[i]; extra keys or values are left out.
     */
    public static Map<String, Object> toMap(String[] keys, Object[] values) {
        Map<String, Object> map = new HashMap<>();
        if (keys == null || values == null) {
            return map;
        }
        int n = Math.min(keys.length, values.length);
        for (int i = 0; i < n; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    /** The value as text; empty when absent. */
    public static String getString(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The value as a number; 0 when absent or not a number. */
    public static int getInt(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
