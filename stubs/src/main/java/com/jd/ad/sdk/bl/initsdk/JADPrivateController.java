// Stand-in for the JD (JADYun) ad SDK (not served by a registry): what the app lets the SDK read. By default: nothing.
package com.jd.ad.sdk.bl.initsdk;

public abstract class JADPrivateController {
    public boolean isCanUsePhoneState() {
        return false;
    }

    public String getImei() {
        return "";
    }

    public String getOaid() {
        return "";
    }
}
