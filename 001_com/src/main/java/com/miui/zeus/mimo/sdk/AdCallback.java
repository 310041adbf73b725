package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.List;

/** Told the outcome of an ad request: the ads, or the error. */
public interface AdCallback {
    /**
     * A request's outcome comes either here with the ads or to onError.
     */
    void onAdLoaded(List<BaseAdInfo> adInfos);

    void onError(AdCallbackData error);
}
