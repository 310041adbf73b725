package com.xiaomi.onetrack.util;

import android.os.Looper;

/**
 * Device ids may not be asked for on the main thread.
 */
public final class DeviceRestriction {
    private DeviceRestriction() {
    }

    public static boolean isRestricted() {
        // True only on the main thread. A thread with no Looper gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
