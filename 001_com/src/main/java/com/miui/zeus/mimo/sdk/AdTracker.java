package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.http.URLParser;
import com.miui.zeus.mimo.sdk.track.AdEvent;

/** Tracks ad requests and ad events. */
public interface AdTracker {
    /**
     * One record per ad request, with its position config, strategy, request time and ad count.
     */
    void trackAdRequest(String ua, String networkType, URLParser.AdConfig posConfig, String info, String desc,
            String strategyType, long reqTime, String count, String strategyId);

    /**
     * One record per ad event, with the ad, the click and the report parameters.
     */
    void trackAdEvent(AdEvent event, BaseAdInfo ad, ClickInfo clickInfo, ReportParams reportParams, String clientTemplateInfo);
}
