package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.AdRequest;

/** Loads ads: the request's callback is told the ads or the error. */
public interface AdService {
    /**
     * The outcome goes to the request's callback, not to a return value.
     */
    void loadAd(AdRequest request);
}
