package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.torbedor.iReader.app.APP;

/**
 * The quiet time after installing: during the first days, pop-ups and ads that the server allows
 * to be held back are held back.
 */
public class PopupTimeConfig {

    /** Days after the first install during which the quiet time lasts. */
    public static final int QUIET_DAYS = 7;

    /** Whether the app was installed less than QUIET_DAYS ago. */
    public static boolean isEnabled() {
        Context context = APP.getAppContext();
        if (context == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long passed = System.currentTimeMillis() - info.firstInstallTime;
            // 24L makes the product a long: 7 days is 604,800,000 ms. A negative passed, from a
            // clock set before the install, counts as not quiet.
            return passed >= 0 && passed < QUIET_DAYS * 24L * 60 * 60 * 1000;
        } catch (Throwable e) {
            return false;
        }
    }
}
