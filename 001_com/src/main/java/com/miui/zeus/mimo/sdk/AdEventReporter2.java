package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.track.AdEvent;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.UUID;

import mimo_1011.strings.codec.StringDecoder;

public final class AdEventReporter2 {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void sendEvent(AdEvent adEvent, BaseAdInfo adInfo) {
        if (PatchProxy.proxy(new Object[]{adEvent, adInfo}, null, changeQuickRedirect, true, 2506, new Class[]{AdEvent.class, BaseAdInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        dispatchEvent(adEvent, adInfo, null, null);
    }

    public static void sendAdEvent(AdEvent adEvent, BaseAdInfo adInfo, ReportParams reportParams) {
        if (PatchProxy.proxy(new Object[]{adEvent, adInfo, reportParams}, null, changeQuickRedirect, true, 2507, new Class[]{AdEvent.class, BaseAdInfo.class, ReportParams.class}, Void.TYPE).isSupported) {
            return;
        }
        dispatchEvent(adEvent, adInfo, null, reportParams);
    }

    public static void sendAdEventChecked(AdEvent adEvent, BaseAdInfo adInfo, ReportParams reportParams) {
        if (PatchProxy.proxy(new Object[]{adEvent, adInfo, reportParams}, null, changeQuickRedirect, true, 2510, new Class[]{AdEvent.class, BaseAdInfo.class, ReportParams.class}, Void.TYPE).isSupported) {
            return;
        }
        if (reportParams.getTarget() == null) {
            MimoLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        }
        AdEventDispatcher.getInstance().trackAdEvent(adEvent, adInfo, null, reportParams, UUID.randomUUID().toString());
    }

    public static void dispatchEvent(AdEvent adEvent, BaseAdInfo adInfo, ClickInfo clickInfo, ReportParams reportParams) {
        if (PatchProxy.proxy(new Object[]{adEvent, adInfo, clickInfo, reportParams}, null, changeQuickRedirect, true, 2508, new Class[]{AdEvent.class, BaseAdInfo.class, ClickInfo.class, ReportParams.class}, Void.TYPE).isSupported) {
            return;
        }
        AdEventDispatcher.getInstance().trackAdEvent(adEvent, adInfo, clickInfo, reportParams, UUID.randomUUID().toString());
    }

    public static void dispatchAdEvent(AdEvent adEvent, BaseAdInfo adInfo, ReportParams reportParams) {
        if (PatchProxy.proxy(new Object[]{adEvent, adInfo, reportParams}, null, changeQuickRedirect, true, 2509, new Class[]{AdEvent.class, BaseAdInfo.class, ReportParams.class}, Void.TYPE).isSupported) {
            return;
        }
        if (reportParams == null || reportParams.getInfo() == null || reportParams.getInfo().getClickSource() == null) {
            MimoLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            AdEventDispatcher.getInstance().trackAdEvent(adEvent, adInfo, null, reportParams, UUID.randomUUID().toString());
            return;
        }
        AdEventDispatcher.getInstance().trackAdEvent(adEvent, adInfo, reportParams.getInfo().getClickSource().clickInfo, reportParams, UUID.randomUUID().toString());
    }
}
