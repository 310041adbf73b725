package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.umeng.message.PushAgent;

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
            // get is used rather than getString so that typed values come back as text; an integer
            // 12345 becomes "12345".
            if (meta != null && meta.get(key) != null) {
                return String.valueOf(meta.get(key));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called on each resume: tells the push service that the app started. The channel is the
     * manifest meta-data of that key, which the service reads on its own.
     */
    static void setChannel(Context context, String key) {
        PushAgent.getInstance(context).onAppStart();
    }
}
