// Stand-in for the Meishu ad SDK (not served by a registry): its version.
package com.meishu.sdk.core;

public class AdSdk {
    /**
     * Empty here, unlike the SDK, which returns its version name.
     */
    public static String getVersionName() {
        return "";
    }
}
