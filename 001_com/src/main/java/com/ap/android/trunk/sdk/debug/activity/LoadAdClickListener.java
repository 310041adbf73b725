/*
 * Handles the load button with the same steps as the activity's loadAd written out inline. It
 * first destroys a banner held in currentAd, empties both containers and hides the video row. It
 * then disables both buttons, logs the placement and builds the SDK object that matches
 * adInfo.type, storing it in currentAd for the show step and the callbacks. Type listeners enable
 * the buttons again; for a type string that matches no case nothing loads and both buttons stay
 * disabled.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.view.View;

import com.ap.android.trunk.sdk.ad.banner.APAdBannerSize;
import com.ap.android.trunk.sdk.ad.banner.APAdBannerView;
import com.ap.android.trunk.sdk.ad.interstitial.APAdInterstitial;
import com.ap.android.trunk.sdk.ad.nativ.APAdNative;
import com.ap.android.trunk.sdk.ad.splash.APAdSplash;
import com.ap.android.trunk.sdk.ad.video.APAdRewardVideo;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

final class LoadAdClickListener implements View.OnClickListener {

    final APADDebugRunActivity activity;

    LoadAdClickListener(APADDebugRunActivity activity) {
        this.activity = activity;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        // A banner refreshes on its own, so the old one is destroyed before its view is removed
        // and replaced.
        if (activity.currentAd instanceof APAdBannerView) {
            ((APAdBannerView) activity.currentAd).destroy();
        }
        activity.splashContainer.removeAllViews();
        activity.bannerContainer.removeAllViews();
        activity.videoController.setVisibility(View.GONE);
        // load ad
        activity.disableLoadButton();
        activity.disableShowButton();
        activity.appendLog("start load : " + activity.adInfo.placementId);
        switch (activity.adInfo.type) {
            case "splash":
                APAdSplash splash = new APAdSplash(activity.adInfo.placementId, new SplashListener(activity));
                // Splash loads and presents in one call, filling splashContainer, so no show step
                // follows.
                splash.loadAndPresentWithViewContainer(activity.splashContainer);
                activity.currentAd = splash;
                break;
            case "interstitial":
                APAdInterstitial interstitial = new APAdInterstitial(activity.adInfo.placementId, new InterstitialListener(activity));
                interstitial.load();
                activity.currentAd = interstitial;
                break;
            case "banner":
                APAdBannerView bannerView = new APAdBannerView(activity.adInfo.placementId, APAdBannerSize.APAdBannerSize728x90, new BannerViewListener(activity));
                bannerView.setImageAcceptedSize(380, 90);
                bannerView.setRefreshTimer(20);
                bannerView.load();
                // The banner is added to the container straight after load is called.
                activity.bannerContainer.addView(bannerView);
                activity.currentAd = bannerView;
                break;
            case "native":
                APAdNative nativeAd = new APAdNative(activity.adInfo.placementId, new NativeListener(activity));
                nativeAd.load();
                activity.currentAd = nativeAd;
                break;
            case "incentivized":
                final APAdRewardVideo rv = new APAdRewardVideo(activity.adInfo.placementId, new RewardVideoListener(activity));
                rv.load();
                activity.currentAd = rv;
                // Repeats the disable above; load returns when RewardVideoListener reports a
                // failure or a successful present.
                activity.disableLoadButton();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
