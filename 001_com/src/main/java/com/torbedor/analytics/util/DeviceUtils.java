package com.torbedor.analytics.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device facts sent with reports: maker, model, OS and screen size in pixels.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getManufacturer() {
        // Never null: an empty string stands in, so reports can take the value as it is.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getOS() {
        return "Android";
    }

    /**
     * {width, height} of the screen in pixels; {0, 0} without a context.
     */
    public static int[] getDeviceSize(Context context) {
        if (context == null) {
            return new int[]{0, 0};
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The values come from the current display metrics, so width and height swap with the
        // orientation.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
