package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.splash.APAdSplash;
import com.ap.android.trunk.sdk.core.others.APAdError;

/**
 * Told how a splash ad loads, shows and ends. A load that finds no ad ends in onAPAdSplashLoadFail.
 */
public interface APAdSplashListener {
    void onAPAdSplashLoadSuccess(APAdSplash splash);

    void onAPAdSplashLoadFail(APAdSplash splash, APAdError error);

    void onAPAdSplashRenderSuccess(APAdSplash splash);

    void onAPAdSplashDidAssembleViewFail(APAdSplash splash, APAdError error);

    void onAPAdSplashPresentSuccess(APAdSplash splash);

    void onAPAdSplashPresentFail(APAdSplash splash, APAdError error);

    /**
     * Called with the seconds left while the splash shows. Unlike the other callbacks it is not
     * given the splash, so one listener cannot tell two splashes apart.
     */
    void onAPAdSplashPresentTimeLeft(long second);

    void onAPAdSplashClick(APAdSplash splash);

    void onAPAdSplashDidPresentLanding(APAdSplash splash);

    void onAPAdSplashDidDismissLanding(APAdSplash splash);

    void onAPAdSplashApplicationWillEnterBackground(APAdSplash splash);

    void onAPAdSplashDismiss(APAdSplash splash);
}
