package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.File;

/**
 * Hands a downloaded apk to the system installer.
 */
public final class InstallUtils {
    private InstallUtils() {
    }

    public static boolean installApk(Context context, File apk) {
        // Returns false without starting anything when the file is absent.
        if (context == null || apk == null || !apk.exists()) {
            return false;
        }
        // Any failure to start the installer, such as no activity for the type, is logged and
        // returns false.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // NEW_TASK lets a non-activity context start the installer; the read grant covers the
            // file uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.w("InstallUtils", "install failed", e);
            return false;
        }
    }
}
