package com.galtedor.adsdk.comm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Files of the SDK (its root folder, the downloaded APKs) and the install of a downloaded APK.
 */
public final class ApkInstaller {
    private static final String ROOT = "galtedor";
    private static final String DOWNLOAD = "download";

    private ApkInstaller() {
    }

    /** The SDK's folder in the app's private external files (internal files when there is none). */
    public static File getRootDir(Context context) {
        // Null when external storage is not available, hence the fallback to internal files.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File root = new File(base, ROOT);
        if (!root.exists()) {
            // The result of mkdirs is not checked, so the returned folder may still be missing.
            root.mkdirs();
        }
        return root;
    }

    public static File getDownloadDir(Context context) {
        File dir = new File(getRootDir(context), DOWNLOAD);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The APK's file name: the package name when known, else a hash of the url. */
    public static String getApkFileName(String url, String packageName) {
        // For example, package "com.example.app" gives "com.example.app.apk"; with no package
        // name, the same url always gives the same file name.
        String name = TextUtils.isEmpty(packageName) ? IntentUtils.hashKey(url) : packageName;
        return name + ".apk";
    }

    /** The downloaded file of that name, or null when it is not there. */
    public static File getApkFile(Context context, String fileName) {
        File file = new File(getDownloadDir(context), fileName);
        return file.exists() ? file : null;
    }

    public static File getDownloadFile(Context context, String url, String packageName) {
        return getApkFile(context, getApkFileName(url, packageName));
    }

    /** The package name inside an APK file, or "" when it can't be read. */
    public static String getApkPackageName(Context context, File apk) {
        return apk == null ? "" : getPackageName(context, apk.getAbsolutePath());
    }

    public static String getPackageName(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            return info == null || info.packageName == null ? "" : info.packageName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the app of a downloaded APK (by file name) or of a package name is installed. */
    public static boolean isInstalled(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return false;
        }
        // A name without ".apk" is taken as the package name itself.
        String pkg = fileName;
        if (fileName.endsWith(".apk")) {
            File apk = getApkFile(context, fileName);
            // When the file is on disk, its real package is read from the archive. Otherwise the
            // name minus ".apk" stands in, e.g. "com.example.app.apk" checks "com.example.app".
            pkg = apk == null ? fileName.substring(0, fileName.length() - 4) : getApkPackageName(context, apk);
        }
        return IntentUtils.isAppInstalled(context, pkg);
    }

    /** The system installer's intent for an APK file, or null. */
    public static Intent getInstallIntent(Context context, String packageName, File apk) {
        if (context == null || apk == null || !apk.exists()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the app's manifest whose paths
            // cover the download folder.
            uri = FileProvider.getUriForFile(context, "com.dorvadex.ddRead.provider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /** Starts the installer; false when there is nothing to start or it fails. */
    public static boolean startInstall(Context context, String packageName, Intent installIntent) {
        if (context == null || installIntent == null) {
            return false;
        }
        try {
            context.startActivity(installIntent);
            return true;
        } catch (Exception e) {
            LogUtil.error("ApkInstaller", "install " + packageName + " failed", e);
            return false;
        }
    }

    public static boolean tryInstall(Context context, String packageName, File apk) {
        return startInstall(context, packageName, getInstallIntent(context, packageName, apk));
    }

    /** Installs an already downloaded, valid APK; false when there is none. */
    public static boolean installApkIfExists(Context context, File apk, boolean newTask) {
        // A file whose package can't be read counts as no APK, so a partial or broken download is
        // never handed to the installer.
        if (apk == null || !apk.exists() || TextUtils.isEmpty(getApkPackageName(context, apk))) {
            return false;
        }
        Intent intent = getInstallIntent(context, null, apk);
        if (intent != null && !newTask) {
            // Without this flag, the given context must be an Activity, or the start fails and
            // false is returned.
            intent.removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return startInstall(context, null, intent);
    }
}
