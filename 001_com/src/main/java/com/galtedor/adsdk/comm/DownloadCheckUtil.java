package com.galtedor.adsdk.comm;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/** Whether an app download may start without asking the user. */
public final class DownloadCheckUtil {
    private DownloadCheckUtil() {
    }

    /**
     * True on Wi-Fi, or when the apk is already on disk (so nothing big is fetched), as long as
     * there is a link to fetch.
     */
    public static boolean canAutoDownload(Context context, String downloadUrl, String packageName) {
        if (context == null || TextUtils.isEmpty(downloadUrl)) {
            return false;
        }
        // The file is looked up by ApkInstaller's naming rule, so the package name passed here
        // decides which file is found.
        File apk = ApkInstaller.getApkFile(context, ApkInstaller.getApkFileName(downloadUrl, packageName));
        if (apk != null && apk.exists()) {
            return true;
        }
        return AdDialogPolicy.isWifiConnected(context);
    }
}
