package com.xiaomi.onetrack.util;

import android.content.Context;

/**
 * The system's device ids. None are read: the OAID is always empty.
 */
public final class DeviceIdUtils {
    private DeviceIdUtils() {
    }

    /**
     * The context is not used. The result is empty, never null.
     */
    public static String getOaid(Context context) {
        return "";
    }
}
