package com.torbedor.iReader.tools;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * When the user first started the app on this phone (the install time), for the events of the
 * first days.
 */
public class LogonInfo {

    /**
     * Read once, at class load. It is 0 when there is no context or the package lookup fails, so 0
     * stands for unknown.
     */
    public static final long logonTime = readInstallTime();

    private static long readInstallTime() {
        Context context = APP.getAppContext();
        if (context == null) {
            return 0;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Throwable e) {
            return 0;
        }
    }
}
