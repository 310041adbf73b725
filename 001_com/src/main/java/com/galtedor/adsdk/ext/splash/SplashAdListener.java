package com.galtedor.adsdk.ext.splash;

import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;

/**
 * What a splash adapter tells the mediation layer. onADLoaded gets the time (elapsedRealtime) at
 * which the loaded ad expires; onADError gets the SDK's numeric error code.
 */
public interface SplashAdListener {
    /**
     * Compare expireTime with SystemClock.elapsedRealtime(), not wall-clock time, before showing
     * the ad.
     */
    void onADLoaded(long expireTime);

    void onADPresent();

    void onADExposure(AdPriceInfo priceInfo, AdInfo adInfo);

    void onADClicked(AdInfo adInfo);

    void onADTick(long millisUntilFinished);

    void onClose();

    void onADError(int errorCode);
}
