package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.interstitial.APAdInterstitial;
import com.ap.android.trunk.sdk.core.others.APAdError;

/**
 * Told how an interstitial ad loads, shows and ends. A load that finds no ad ends in onApAdInterstitialLoadFail.
 */
public interface APAdInterstitialListener {
    void onApAdInterstitialLoadSuccess(APAdInterstitial apAdInterstitial);

    void onApAdInterstitialLoadFail(APAdInterstitial apAdInterstitial, APAdError error);

    void onApAdInterstitialPresentSuccess(APAdInterstitial apAdInterstitial);

    void onApAdInterstitialPresentFail(APAdInterstitial apAdInterstitial, APAdError error);

    void onApAdInterstitialClick(APAdInterstitial apAdInterstitial);

    void onApAdInterstitialDidPresentLanding(APAdInterstitial apAdInterstitial);

    void onApAdInterstitialDidDismissLanding(APAdInterstitial apAdInterstitial);

    void onApAdInterstitialApplicationWillEnterBackground(APAdInterstitial apAdInterstitial);

    void onAPAdInterstitialDismiss(APAdInterstitial apAdInterstitial);
}
