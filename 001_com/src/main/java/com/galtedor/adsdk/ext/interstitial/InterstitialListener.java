package com.galtedor.adsdk.ext.interstitial;

import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;

/**
 * What an interstitial adapter tells the mediation layer; onADError gets the SDK's numeric error
 * code.
 */
public interface InterstitialListener {
    void onADReceive();

    /**
     * priceInfo carries the slot's price settings and the five prices worked out for the shown ad.
     */
    void onADExposure(AdPriceInfo priceInfo, AdInfo adInfo);

    void onADClicked(AdInfo adInfo);

    void onAdClosed();

    void onADError(int errorCode);
}
