package com.torbedor.iReader.thirdplatform.push;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;

/** Reads the push services' keys from the app's manifest meta-data. */
final class TaskScheduler {

    private TaskScheduler() {
    }

    /** The meta-data value of the key as text, or "" when it is missing. */
    static String getConfigValue(String key) {
        try {
            ApplicationInfo info = APP.getAppContext().getPackageManager()
                    .getApplicationInfo(APP.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(key) != null) {
                return String.valueOf(meta.get(key));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
