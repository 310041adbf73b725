package com.ap.android.trunk.sdk.core.utils;

import org.json.JSONArray;

import java.util.Collection;

/**
 * A list as a JSON array.
 */
public final class ListJsonUtils {
    private ListJsonUtils() {
    }

    public static JSONArray toJsonArray(Collection<?> list) {
        // A null list gives an empty array, never null.
        return list == null ? new JSONArray() : new JSONArray(list);
    }
}
