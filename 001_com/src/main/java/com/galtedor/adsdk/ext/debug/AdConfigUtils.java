/*
 * Static helpers. One clamps a config's ad source to 1..3; the other gathers the version strings
 * of the ad SDKs on the classpath into a map keyed by short network names.
 */
package com.galtedor.adsdk.ext.debug;

import com.galtedor.adsdk.ext.base.AdConfig;

import java.util.HashMap;

public class AdConfigUtils {

    /**
     * 1-3 次
     */
    public static int clampSourceCount(AdConfig adParams) {
        // A null config gives 1. Otherwise a value of 0 or below becomes 1 and any value above 3
        // becomes 3, so 5 gives 3.
        int s = 1;
        if (adParams != null) {
            s = adParams.getAdSource();
            s = Math.min(s, 3);
            s = Math.max(s, 1);
        }
        return s;
    }

    //返回 每个广告的版本号
    public static HashMap<String, String> getSdkVersions() {
        // Each SDK is probed in its own try block, so a missing or failing SDK only leaves out its
        // own key, and with no SDK present the map is empty. The csj entry is a fixed string and
        // is not read from the SDK.
        HashMap<String, String> sdkVersion = new HashMap<>();
        try {
            if (SdkSwitch.isGdtAvailable()) {
                sdkVersion.put("gdt", com.qq.e.comm.managers.status.SDKStatus.getSDKVersion());
            }
        } catch (Throwable e) {
        }
        try {
            if (SdkSwitch.isJdAvailable()) {
                sdkVersion.put("jd", com.jd.ad.sdk.bl.initsdk.JADYunSdk.getSDKVersion());
            }
        } catch (Throwable e) {
        }

        try {
            if (SdkSwitch.isKsAvailable()) {
                sdkVersion.put("ks", com.kwad.sdk.api.KsAdSDK.getSDKVersion());
            }
        } catch (Throwable e) {
        }

        try {
            if (SdkSwitch.isTanxAvailable()) {
                sdkVersion.put("tanx", com.alimm.tanx.ui.TanxSdk.getSDKManager().getSDKVersion());
            }
        } catch (Throwable e) {

        }
        try {
            if (SdkSwitch.isCsjAvailable()) {
                sdkVersion.put("csj", "6.3.1.0");
            }
        } catch (Throwable e) {
        }
        try {
            if (SdkSwitch.isBaiduAvailable()) {
                sdkVersion.put("bd", com.baidu.mobads.sdk.api.AdSettings.getSDKVersion());
            }
        } catch (Throwable e) {
        }
        return sdkVersion;
    }
}
