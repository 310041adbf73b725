package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Device and screen facts of the AP SDK. Hardware ids (IMEI, Android id, phone state) are not
 * read: they are empty.
 */
final class PhoneInfoUtils {
    private PhoneInfoUtils() {
    }

    /**
     * Real metrics cover the whole display, including system bars, unlike the resource metrics
     * used for the app area.
     */
    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            // Without a window service this falls back to resource metrics, which can be smaller
            // than the real screen.
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    /** The whole screen, {width, height} in px. */
    static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = realMetrics(context);
        // Example: a portrait 1080x2400 screen gives {1080, 2400}; the values swap when the screen
        // turns.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    /** The app's window area (without system bars). */
    static int getAppScreenWidth(Context context) {
        // Resource metrics can leave out system bars, so this may be less than getScreenWidth.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getAppScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    static boolean isPhoneInLandscape(Context context) {
        // A null context counts as portrait.
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    static boolean isNetworkConnected(Context context) {
        NetworkInfo info = context == null ? null : activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile", another type name in lower case, or "none". */
    static String getNetName(Context context) {
        NetworkInfo info = context == null ? null : activeNetwork(context);
        // A network that is known but not connected also gives "none".
        if (info == null || !info.isConnected() || info.getTypeName() == null) {
            return "none";
        }
        // Locale.US keeps lower-casing the same whatever the device language, e.g. "WIFI" becomes
        // "wifi".
        return info.getTypeName().toLowerCase(java.util.Locale.US);
    }

    /** Brand, model and Android version. */
    static String getDeviceInfo(Context context) {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    static String getImei(Context context) {
        return "";
    }

    static String getAndroidId(Context context) {
        return "";
    }

    /**
     * Null, not an empty array, so callers must check.
     */
    static String[] getPhoneState(Context context) {
        return null;
    }
}
