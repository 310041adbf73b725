// Stand-in for the Tencent GDT (YLH) ad SDK (not served by a registry): its version.
package com.qq.e.comm.managers.status;

public class SDKStatus {
    public static String getSDKVersion() {
        return "";
    }
}
