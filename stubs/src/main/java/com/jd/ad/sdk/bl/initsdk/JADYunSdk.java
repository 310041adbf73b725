// Stand-in for the JD (JADYun) ad SDK (not served by a registry): the SDK entry; it keeps the settings.
package com.jd.ad.sdk.bl.initsdk;

import android.content.Context;

public class JADYunSdk {
    private static volatile JADYunSdkConfig config;

    public static void init(Context context, JADYunSdkConfig sdkConfig) {
        config = sdkConfig;
    }

    public static String getSDKVersion() {
        return "";
    }
}
