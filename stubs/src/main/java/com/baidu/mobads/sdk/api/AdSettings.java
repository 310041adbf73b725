// Stand-in for the Baidu Mobads ad SDK (not served by a registry): its version.
package com.baidu.mobads.sdk.api;

public class AdSettings {
    public static String getSDKVersion() {
        return "";
    }
}
