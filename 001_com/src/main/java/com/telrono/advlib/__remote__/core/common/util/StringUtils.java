package com.telrono.advlib.__remote__.core.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * String helpers of the SDK.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Whether both are null or equal. */
    public static boolean isSame(String a, String b) {
        // Null and "" count as different.
        return a == null ? b == null : a.equals(b);
    }

    /** The url with each position macro (a key of position, e.g. "__DOWN_X__") replaced by its value. */
    public static String fillPosition(Map<String, Integer> position, String url) {
        if (url == null || position == null) {
            return url;
        }
        String result = url;
        for (Map.Entry<String, Integer> entry : position.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                // Each key is replaced everywhere it occurs. An entry with a null key or value
                // leaves its macro in the url; {"__DOWN_X__": 120} turns "x=__DOWN_X__" into
                // "x=120".
                result = result.replace(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }

    /** A new list of the urls with their position macros filled in. */
    public static List<String> fillPosition(Map<String, Integer> position, List<String> urls) {
        // A null list gives an empty list, never null. A null url stays a null entry.
        List<String> result = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                result.add(fillPosition(position, url));
            }
        }
        return result;
    }
}
