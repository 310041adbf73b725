package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

/**
 * The OAID. It is not read: it is empty.
 */
public final class OaidUtils {
    private OaidUtils() {
    }

    /**
     * Always empty, never null, so callers must accept an empty id.
     */
    public static String getOaid(Context context) {
        return "";
    }
}
