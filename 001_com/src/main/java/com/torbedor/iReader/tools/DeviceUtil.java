package com.torbedor.iReader.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

/**
 * Device facts offered to forms.
 * <p>
 * Device questions of the shelf, the reader and the ad places, answered from the device's
 * state and read again on refresh().
 */
public class DeviceUtil {

    /**
     * The phone number to prefill a login form with. The device's number is not read, so the
     * answer is always empty and the user types the number.
     */
    public static String getPhoneNumber(Context context) {
        return "";
    }

    private static volatile Boolean lowRam;

    /** Reads the device state again. */
    public static void refresh() {
        lowRam = null;
    }

    /** A device with little memory: heavy extras (ad layouts, new styles) stay off. */
    public static boolean isLimited() {
        Boolean low = lowRam;
        if (low == null) {
            Context context = APP.getAppContext();
            ActivityManager am = context == null ? null
                    : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            low = am != null && am.isLowRamDevice();
            lowRam = low;
        }
        return low;
    }

    public static boolean isTablet() {
        return DeviceInfor.isTabletDevice();
    }

    /** Whether files outside the app's folders can not be read directly (scoped storage). */
    public static boolean isSandboxed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Whether the network can be used now. */
    public static boolean isAvailable() {
        return NetUtil2.isNetworkAvailable();
    }

    /** The device where video rewards take a different type; none is singled out. */
    public static boolean isTargetDevice() {
        return false;
    }

    /** A fast device, that can take the quick page animations. */
    public static boolean isSpeedDevice() {
        return !isLimited() && Runtime.getRuntime().availableProcessors() >= 8;
    }

    public static boolean shouldShowAd() {
        return !isLimited();
    }

    public static boolean isAdLayoutEnabled() {
        return !isLimited();
    }

    public static boolean isNewStyle() {
        return !isLimited();
    }

    /** Whether the sign-in request asks for the gold of the day too. */
    public static boolean shouldRequestGold() {
        return true;
    }
}
