package com.telrono.advlib.__remote__.core.state;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts of the device's vendor services sent with requests: the versions of the Huawei app store
 * and mobile services when installed. The vendor's device id is not read.
 */
public class AisdkInfo {
    private static final String AG_PACKAGE = "com.huawei.appmarket";
    private static final String HMS_PACKAGE = "com.huawei.hwid";

    /** No vendor id is read: always "". */
    public String getAisdkId(Context context) {
        // The context is ignored.
        return "";
    }

    public String getAgVersion(Context context) {
        return versionOf(context, AG_PACKAGE);
    }

    public String getHmsVersion(Context context) {
        return versionOf(context, HMS_PACKAGE);
    }

    private static String versionOf(Context context, String packageName) {
        if (context == null) {
            return "";
        }
        try {
            // Flags 0 read no extra data. A null versionName is returned as "".
            String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // A service that is not installed reads as "" rather than an error.
            return "";
        }
    }
}
