/*
 * Gives static entry points that turn ad reporting calls into calls on the AdEventDispatcher
 * singleton. The string-keyed reportAdEvent overloads fill unused positions with null and funnel
 * into the nine-argument dispatchAdEvent, which hands everything to trackAdRequest. The BaseAdInfo
 * overload first pulls the slot id, ad id, first asset URL and config out of the ad. The
 * AdEvent-based methods go to trackAdEvent instead, each call tagged with a new random UUID
 * string. Those AdEvent-based methods first offer the call to PatchProxy through the shared
 * changeQuickRedirect field and return early when it reports the call as supported.
 */
package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.http.URLParser;
import com.miui.zeus.mimo.sdk.track.AdEvent;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.UUID;

import mimo_1011.strings.codec.StringDecoder;

public class AdEventReporter {
    /**
     * Reports with only the slot id and config; tag, source package, asset, ad id and exception
     * all go out as null.
     */
    public static void reportAdEvent(String upId, URLParser.AdConfig adConfig, String eventName, long timeInSeconds) {
        dispatchAdEvent(upId, null, adConfig, eventName, null, null, timeInSeconds, null, null);
    }

    public static void reportAdEvent(String eventName, String adTag, long timeInSeconds) {
        dispatchAdEvent(null, null, null, eventName, adTag, null, timeInSeconds, null, null);
    }

    /**
     * logEvent and reportEvent pass the same decoded constant as first argument and differ only in
     * calling track2 versus trackRaw on the dispatcher.
     */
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

    /**
     * A null adInfo is allowed: every derived field stays null and the event is still dispatched
     * with the given name, tag, time, ad id and exception.
     */
    public static void reportAdEvent(BaseAdInfo adInfo, String eventName, String adTag, long timeInSeconds,
                                     String adId, String exception) {
        String upId = null;
        String sourcePackage = null;
        String assetSource = null;
        URLParser.AdConfig adConfig = null;

        if (null != adInfo) {
            upId = adInfo.getUpId();
            // The ad's id, turned into text by String.valueOf, fills the sourcePackage position of
            // the dispatch.
            sourcePackage = String.valueOf(adInfo.getId());
            assetSource = adInfo.getFirstAssetUrl();
            adConfig = adInfo.getAdConfig();
        }

        dispatchAdEvent(upId, sourcePackage, adConfig, eventName, adTag, assetSource, timeInSeconds, adId, exception);
    }

    /**
     * Calls trackAdRequest directly rather than through dispatchAdEvent, with assetSource, adId
     * and exception fixed to null, so it matches dispatchAdEvent called with those three left
     * empty.
     */
    public static void reportAdEvent(String upId, String sourcePackage, URLParser.AdConfig adConfig,
                                     String eventName, String adTag, long timeInSeconds) {
        AdEventDispatcher.getInstance().trackAdRequest(upId, sourcePackage, adConfig, eventName, adTag, null,
                timeInSeconds, null, null);
    }

    /**
     * Common sink for the string-keyed overloads; every argument passes unchanged and in the same
     * order to trackAdRequest.
     */
    public static void dispatchAdEvent(String upId, String sourcePackage, URLParser.AdConfig adConfig, String eventName,
                                       String adTag, String assetSource, long timeInSeconds, String adId,
                                       String exception) {
        AdEventDispatcher.getInstance().trackAdRequest(upId, sourcePackage, adConfig, eventName, adTag, assetSource,
                timeInSeconds, adId, exception);
    }

    /**
     * Passed to every PatchProxy.proxy check in this class, together with the call's arguments, a
     * distinct integer per method and the parameter types.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void sendEvent(AdEvent adEvent, BaseAdInfo adInfo) {
        // When the proxy result says the call is supported, the normal body is skipped entirely.
        if (PatchProxy.proxy(new Object[]{adEvent, adInfo}, null, changeQuickRedirect, true, 2506, new Class[]{AdEvent.class, BaseAdInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        dispatchEvent(adEvent, adInfo, null, null);
    }

    /**
     * Same route as sendEvent but carrying reportParams; click info is always null on this path.
     */
    public static void sendAdEvent(AdEvent adEvent, BaseAdInfo adInfo, ReportParams reportParams) {
        if (PatchProxy.proxy(new Object[]{adEvent, adInfo, reportParams}, null, changeQuickRedirect, true, 2507, new Class[]{AdEvent.class, BaseAdInfo.class, ReportParams.class}, Void.TYPE).isSupported) {
            return;
        }
        dispatchEvent(adEvent, adInfo, null, reportParams);
    }

    /**
     * Unlike sendAdEvent, this calls trackAdEvent directly. A null target in reportParams only
     * produces a debug log and does not stop the event. reportParams itself must be non-null,
     * since getTarget is called on it.
     */
    public static void sendAdEventChecked(AdEvent adEvent, BaseAdInfo adInfo, ReportParams reportParams) {
        if (PatchProxy.proxy(new Object[]{adEvent, adInfo, reportParams}, null, changeQuickRedirect, true, 2510, new Class[]{AdEvent.class, BaseAdInfo.class, ReportParams.class}, Void.TYPE).isSupported) {
            return;
        }
        if (reportParams.getTarget() == null) {
            MimoLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        }
        // A fresh random UUID string per call means two reports of the same event and ad still
        // carry different identifiers.
        AdEventDispatcher.getInstance().trackAdEvent(adEvent, adInfo, null, reportParams, UUID.randomUUID().toString());
    }

    public static void dispatchEvent(AdEvent adEvent, BaseAdInfo adInfo, ClickInfo clickInfo, ReportParams reportParams) {
        if (PatchProxy.proxy(new Object[]{adEvent, adInfo, clickInfo, reportParams}, null, changeQuickRedirect, true, 2508, new Class[]{AdEvent.class, BaseAdInfo.class, ClickInfo.class, ReportParams.class}, Void.TYPE).isSupported) {
            return;
        }
        AdEventDispatcher.getInstance().trackAdEvent(adEvent, adInfo, clickInfo, reportParams, UUID.randomUUID().toString());
    }

    /**
     * Picks the click info from reportParams. When reportParams, its info or the info's click
     * source is missing, it logs and tracks with null click info. Otherwise the click source's
     * clickInfo is forwarded.
     */
    public static void dispatchAdEvent(AdEvent adEvent, BaseAdInfo adInfo, ReportParams reportParams) {
        if (PatchProxy.proxy(new Object[]{adEvent, adInfo, reportParams}, null, changeQuickRedirect, true, 2509, new Class[]{AdEvent.class, BaseAdInfo.class, ReportParams.class}, Void.TYPE).isSupported) {
            return;
        }
        if (reportParams == null || reportParams.getInfo() == null || reportParams.getInfo().getClickSource() == null) {
            MimoLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            AdEventDispatcher.getInstance().trackAdEvent(adEvent, adInfo, null, reportParams, UUID.randomUUID().toString());
            // Returning here keeps the null case from reaching the getInfo().getClickSource()
            // chain below.
            return;
        }
        AdEventDispatcher.getInstance().trackAdEvent(adEvent, adInfo, reportParams.getInfo().getClickSource().clickInfo, reportParams, UUID.randomUUID().toString());
    }
}
