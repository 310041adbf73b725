package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.http.URLParser;

public class AdEventReporter {
    public static void reportAdEvent(String upId, URLParser.AdConfig adConfig, String eventName, long timeInSeconds) {
        dispatchAdEvent(upId, null, adConfig, eventName, null, null, timeInSeconds, null, null);
    }

    public static void reportAdEvent(String eventName, String adTag, long timeInSeconds) {
        dispatchAdEvent(null, null, null, eventName, adTag, null, timeInSeconds, null, null);
    }

    public static void logEvent(String eventName) {
        AdEventDispatcher.getInstance().track2(mimo_1011.s.s.s_2.d(new byte[]{}, ""), eventName);
    }

    public static void reportEvent(String eventName) {
        AdEventDispatcher.getInstance().trackRaw(mimo_1011.s.s.s_2.d(new byte[]{}, ""), eventName);
    }

    public static void reportAdEvent(String upId, URLParser.AdConfig adConfig, String eventName, String adTag,
                                     long timeInSeconds, String exception) {
        dispatchAdEvent(upId, null, adConfig, eventName, adTag, null, timeInSeconds, null, exception);
    }

    public static void reportAdEvent(String upId, URLParser.AdConfig adConfig, String eventName, String adTag,
                                     long timeInSeconds, String adId, String exception) {
        dispatchAdEvent(upId, null, adConfig, eventName, adTag, null, timeInSeconds, adId, exception);
    }

    public static void reportAdEvent(String upId, URLParser.AdConfig adConfig, String eventName, String adTag,
                                     String assetSource, long timeInSeconds, String adId, String exception) {
        dispatchAdEvent(upId, null, adConfig, eventName, adTag, assetSource, timeInSeconds, adId, exception);
    }

    public static void reportAdEvent(BaseAdInfo adInfo, String eventName, String adTag, long timeInSeconds) {
        reportAdEvent(adInfo, eventName, adTag, timeInSeconds, null);
    }

    public static void reportAdEvent(BaseAdInfo adInfo, String eventName, String adTag, long timeInSeconds,
                                     String exception) {
        reportAdEvent(adInfo, eventName, adTag, timeInSeconds, null, exception);
    }

    public static void reportAdEvent(BaseAdInfo adInfo, String eventName, String adTag, long timeInSeconds,
                                     String adId, String exception) {
        String upId = null;
        String sourcePackage = null;
        String assetSource = null;
        URLParser.AdConfig adConfig = null;

        if (null != adInfo) {
            upId = adInfo.getUpId();
            sourcePackage = String.valueOf(adInfo.getId());
            assetSource = adInfo.getFirstAssetUrl();
            adConfig = adInfo.getAdConfig();
        }

        dispatchAdEvent(upId, sourcePackage, adConfig, eventName, adTag, assetSource, timeInSeconds, adId, exception);
    }

    public static void reportAdEvent(String upId, String sourcePackage, URLParser.AdConfig adConfig,
                                     String eventName, String adTag, long timeInSeconds) {
        AdEventDispatcher.getInstance().trackAdRequest(upId, sourcePackage, adConfig, eventName, adTag, null,
                timeInSeconds, null, null);
    }

    public static void dispatchAdEvent(String upId, String sourcePackage, URLParser.AdConfig adConfig, String eventName,
                                       String adTag, String assetSource, long timeInSeconds, String adId,
                                       String exception) {
        AdEventDispatcher.getInstance().trackAdRequest(upId, sourcePackage, adConfig, eventName, adTag, assetSource,
                timeInSeconds, adId, exception);
    }
}
