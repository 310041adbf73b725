package com.evvolin.ssp.ad.statusbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

/**
 * Helpers of the ad views and device info: status bar height, rounded and gradient backgrounds, and
 * the app and system facts sent with requests.
 */
public final class DrawableFactory {

    private DrawableFactory() {
    }

    public static int getStatusBarHeight(Context context) {
        // Returns 0 when there is no context or when the platform has no such dimen, so callers
        // must allow a zero height.
        if (context == null) {
            return 0;
        }
        @SuppressLint({"DiscouragedApi", "InternalInsetResource"})
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** A solid background of {@code color} with corners of {@code radiusDp} dp. */
    public static GradientDrawable getColorDrawable(Context context, int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A null context takes density 1. With density 2.75, 8 dp becomes a 22 px radius.
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        drawable.setCornerRadius(radiusDp * density);
        return drawable;
    }

    /** A top-to-bottom gradient from {@code startColor} to {@code endColor} with corners of {@code radius} px. */
    public static GradientDrawable getGradientDrawable(int startColor, int endColor, int radius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColor, endColor});
        // The radius is used as px with no density scaling, unlike getColorDrawable.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** No client id is kept or read; the value sent is empty. */
    public static String getClientId() {
        return "";
    }

    public static boolean isHarmonyOs() {
        // Throwable is caught so that a missing class or a linkage error on other devices both
        // give false.
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPackageName() {
        Context context = appContext();
        return context == null ? "" : context.getPackageName();
    }

    public static String getVersionName() {
        Context context = appContext();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName is sent as "", like every failure here.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("PrivateApi")
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
