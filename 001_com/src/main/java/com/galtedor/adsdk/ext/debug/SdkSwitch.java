/*
 * Tells which ad network SDKs are on the classpath and reads their version strings. Each
 * is*Available method calls Class.forName on one class of that SDK and returns false when the
 * class cannot be found. Each version getter returns "" when the SDK call throws, which includes
 * the case where the SDK is absent.
 */
package com.galtedor.adsdk.ext.debug;

import com.qq.e.comm.managers.status.SDKStatus;

//第三方sdk 版本号
public class SdkSwitch {

    /**
     * Returns a fixed string for the csj SDK instead of asking it. AdConfigUtils.getSdkVersions
     * uses the same string.
     */
    public static String getSdkVersion() {
        String csj = "6.3.1.0";
        return csj;
    }


    public static String getGdtVersion() {
        String gdt = "";
        try {
            gdt = SDKStatus.getSDKVersion();
        } catch (Throwable e) {
        }
        return gdt;
    }


    public static String getJdVersion() {
        String jd = "";
        try {
            jd = com.jd.ad.sdk.bl.initsdk.JADYunSdk.getSDKVersion();
        } catch (Throwable e) {
        }
        return jd;
    }

    public static String getKsVersion() {
        String kuaishou = "";
        try {
            kuaishou = com.kwad.sdk.api.KsAdSDK.getSDKVersion();
        } catch (Throwable e) {
        }
        return kuaishou;
    }


    public static String getTanxVersion() {
        String tw = "";
        try {
            tw = com.alimm.tanx.ui.TanxSdk.getSDKManager().getSDKVersion();
        } catch (Throwable e) {
        }
        return tw;
    }


    /**
     * Only Exception is caught, so a ClassNotFoundException gives false, while an Error thrown as
     * the class initializes passes through to the caller.
     */
    public static boolean isBaiduAvailable() {
        try {
            Class.forName("com.baidu.mobads.sdk.api.AdSettings");
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isGdtAvailable() {
        try {
            Class.forName("com.qq.e.comm.managers.status.SDKStatus");
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isJdAvailable() {
        try {
            Class.forName("com.jd.ad.sdk.bl.initsdk.JADYunSdk");
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isKsAvailable() {
        try {
            Class.forName("com.kwad.sdk.api.KsAdSDK");
            return true;
        } catch (Exception e) {
        }
        return false;
    }


    public static boolean isTanxAvailable() {
        try {
            Class.forName("com.alimm.tanx.ui.TanxSdk");
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isCsjAvailable() {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            return true;
        } catch (Exception e) {
        }

        return false;
    }

}
