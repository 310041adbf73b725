package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

/**
 * Device ids of the AP SDK. None are read: they are empty.
 */
final class DeviceIdUtils {
    private DeviceIdUtils() {
    }

    /**
     * Always empty text, never null, whatever the context.
     */
    static String getDeviceId(Context context) {
        return "";
    }
}
