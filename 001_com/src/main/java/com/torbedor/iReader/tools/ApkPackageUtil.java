package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.pm.PackageInfoCompat;

import com.torbedor.iReader.app.DeviceInfor;

import java.io.File;

/**
 * Installed apps and apk files: whether an app (of a version) is installed, starting it,
 * installing a downloaded apk, and this app's own name, path and version.
 */
public class ApkPackageUtil {

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static long versionCode(PackageInfo info) {
        return info == null ? -1 : PackageInfoCompat.getLongVersionCode(info);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /** Installed with at least the version name (compared part by part, "2.10" > "2.9"). */
    public static boolean isAppInstalled(Context context, String packageName, String minVersion) {
        PackageInfo info = getPackageInfo(context, packageName);
        if (info == null) {
            return false;
        }
        return TextUtils.isEmpty(minVersion) || compareVersion(info.versionName, minVersion) >= 0;
    }

    /** Installed with at least the version code. */
    public static boolean isAppInstalled(Context context, String packageName, int minVersionCode) {
        return versionCode(getPackageInfo(context, packageName)) >= minVersionCode;
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isInstalled(Context context, String packageName, int minVersionCode) {
        return isAppInstalled(context, packageName, minVersionCode);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /** Installed, but older than the version code. */
    public static boolean isOlderVersionInstalled(Context context, String packageName, int versionCode) {
        long installed = versionCode(getPackageInfo(context, packageName));
        return installed >= 0 && installed < versionCode;
    }

    /** Installed at the version code or a newer one. */
    public static boolean isNewerVersionInstalled(Context context, String packageName, int versionCode) {
        return versionCode(getPackageInfo(context, packageName)) >= versionCode;
    }

    private static int compareVersion(String a, String b) {
        String[] pa = (a == null ? "" : a).split("\\.");
        String[] pb = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parse(pa[i]) : 0;
            int y = i < pb.length ? parse(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- starting apps ----

    public static boolean launchApp(Context context, String packageName) {
        return launchApp(context, packageName, null);
    }

    /** Starts the app; data, when given, becomes the intent's uri. */
    public static boolean launchApp(Context context, String packageName, String data) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        if (!TextUtils.isEmpty(data)) {
            intent.setData(Uri.parse(data));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    public static boolean openBrowser(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    // ---- apk files ----

    /** Whether the file is an apk the system can read. */
    public static boolean isApkValid(Context context, String path) {
        if (context == null || !FILE.isExist(path)) {
            return false;
        }
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /** Hands the apk to the system installer. */
    public static boolean installApk(Context context, String path) {
        if (context == null || !FILE.isExist(path)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Util.getFileUrl(context, new File(path)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    public static boolean install(Context context, String path) {
        return installApk(context, path);
    }

    public static boolean installFromFile(Context context, String path) {
        return installApk(context, path);
    }

    // ---- this app ----

    /** This app's label. */
    public static String getApkName(Context context) {
        if (context == null) {
            return "";
        }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /** The path of this app's apk. */
    public static String getApkPath(Context context) {
        return context == null ? "" : context.getApplicationInfo().sourceDir;
    }

    /** The version code of the apk at the path; 0 when it cannot be read. */
    public static int getApkVersionCode(Context context, String apkPath) {
        if (context == null) {
            return 0;
        }
        PackageInfo info = null;
        if (!TextUtils.isEmpty(apkPath)) {
            info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        }
        if (info == null) {
            info = getPackageInfo(context, context.getPackageName());
        }
        return info == null ? 0 : (int) versionCode(info);
    }

    /** The device id the app uses (DeviceInfor's), for local keys. */
    public static String getDeviceId(Context context) {
        String id = DeviceInfor.getDeviceId();
        return id == null ? "" : id;
    }

    public static String getIdentifier(Context context) {
        return getDeviceId(context);
    }

    /** This app's package with the device id: a key of this install's local records. */
    public static String getPackageKey(Context context) {
        return (context == null ? "" : context.getPackageName()) + getDeviceId(context);
    }
}
