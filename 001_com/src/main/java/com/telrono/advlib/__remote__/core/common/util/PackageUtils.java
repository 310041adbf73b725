package com.telrono.advlib.__remote__.core.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/** Installed apps, APK files and deep links. */
public final class PackageUtils {
    /**
     * Not instantiable; all members are static.
     */
    private PackageUtils() {
    }

    /**
     * Flags 0 ask for no extra package data. A missing package throws NameNotFoundException, the
     * only "not installed" answer here.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The package name inside an APK file, or "" when it can't be read. */
    public static String getPackageName(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return "";
        }
        // Reads the archive without installing it. A missing or unreadable file gives null, which
        // becomes "".
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null || info.packageName == null ? "" : info.packageName;
    }

    /** Whether the app inside an APK file is installed. */
    public static boolean isPackageInstalled(Context context, String apkPath) {
        // An unreadable APK gives "", which isAppInstalled answers with false.
        return isAppInstalled(context, getPackageName(context, apkPath));
    }

    /** The launcher intent of an installed app (new task), or null. */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // The flag lets the launch start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static String getAppLabel(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether some installed app can open the url (a deep link or market link). */
    public static boolean canOpenUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A url that no installed activity handles resolves to null, so false means opening it
        // would fail.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
