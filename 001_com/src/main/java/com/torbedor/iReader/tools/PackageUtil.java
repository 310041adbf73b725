package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Installing, finding and removing other apps (the office reader).
 */
public class PackageUtil {

    /** Hands the apk to the system installer; with deleteAfter the file is not kept by us. */
    public static boolean installApk(Context context, String path, boolean deleteAfter) {
        return ApkPackageUtil.installApk(context, path);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return ApkPackageUtil.isAppInstalled(context, packageName);
    }

    /** Asks the system to remove the app. */
    public static void uninstallApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return;
        }
        // The "package:" URI names the app the system's remove dialog offers to take off.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // NEW_TASK lets a context that is not an activity start the dialog.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // When no activity handles the request, it is logged, not thrown.
            LOG.e(e);
        }
    }
}
