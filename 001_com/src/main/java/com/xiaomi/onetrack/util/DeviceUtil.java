package com.xiaomi.onetrack.util;

import android.content.Context;
import android.os.Build;

/**
 * Device facts of the OneTrack events. Hardware and advertising ids (IMEI, serial, recommend id)
 * are not read: they are always empty.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String getModel() {
        return StringUtils.getModel();
    }

    public static String getBrand() {
        return StringUtils.nullToEmpty(Build.BRAND);
    }

    public static String getOsVersion() {
        return StringUtils.getOsVersion();
    }

    /** Brand, model and Android version, as one line. */
    public static String getDeviceInfo() {
        // Example: brand "acme", model "X1" and release "13" give "acme X1 Android 13". Empty
        // fields still keep their spaces.
        return getBrand() + " " + getModel() + " Android " + getOsVersion();
    }

    public static String getImei(Context context) {
        // Empty whatever the context, never null.
        return "";
    }

    public static String getSerialNumber() {
        return "";
    }

    public static String getRecommendId(Context context) {
        return "";
    }
}
