/*
 * Adapts a BeiZi interstitial ad to the AnyThink custom interstitial adapter contract, covering
 * both ordinary loads and client-side (C2S) bidding. Both entry points reach loadCustomNetworkAd,
 * which reads the slot and app ids, initialises the SDK manager and builds an InterstitialAd whose
 * listener reports the outcome. The isC2SBidding flag picks the reporting path: success and
 * failure go either to the bidding listener or to mLoadListener. Show, click and close events go
 * to mImpressListener. isAdReady checks both the adapter's own flag and the SDK's state.
 */
package com.ad.beizi.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.beizi.fusion.InterstitialAd;
import com.beizi.fusion.InterstitialAdListener;
import com.tapsdk.tapad.core.a_2;

import java.util.Map;
import java.util.UUID;

import ad.AdSdkManager;

public class BeiZiInterstitialAdapter extends CustomInterstitialAdapter {

    private static final String TAG = "BeiZiInterstitialAdapter";
    private Context context;
    private InterstitialAd interstitialAd;
    /**
     * Set by the SDK callbacks: true on onAdLoaded, false on onAdFailed.
     */
    private boolean isLoaded = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int adVersion;
    /**
     * Must be set before loadCustomNetworkAd runs, because onAdLoaded and loadFailed read it to
     * pick the listener.
     */
    private boolean isC2SBidding;
    private ATBiddingListener biddingListener;

    private String placementId;

    @Override
    public String getNetworkName() {
        return "beizi";
    }

    @Override
    public String getNetworkSDKVersion() {
        return "1.1.0";
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        this.context = context;
        // Only slot_id is required; a missing app_id passes through as null.
        if (serverExtra.isEmpty()||!serverExtra.containsKey("slot_id")) {
            loadFailed("", "app_id or placement_id is empty!");
        } else {
            String placementId = (String) serverExtra.get("slot_id");
            String appId = (String) serverExtra.get("app_id");
            this.placementId = placementId;
            // The manager is initialised before requestAd builds the InterstitialAd.
            AdSdkManager.getInstance().init(context, appId);
            requestAd(context, placementId);
        }
    }

    /**
     * Prefixes the message with "beizi ", e.g. "beizi load interstitial ad failed". In bidding
     * mode the error code is dropped and only the message goes into ATBiddingResult.fail.
     */
    private void loadFailed(String errorCode, String errorMsg) {
        String msg = "beizi " + errorMsg;
        if (isC2SBidding) {
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
            }
        } else {
            ATCustomLoadListener loadListener = mLoadListener;
            if (loadListener != null) {
                loadListener.onAdLoadError(errorCode, msg);
            }
        }
    }

    private void requestAd(Context context, String placementId) {
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

            @Override
            public void onAdLoaded() {
                isLoaded = true;
                if (isC2SBidding) {
                    if (biddingListener != null) {
                        // For example, an eCPM of 1500 becomes 15.0 before the multiplier is
                        // applied.
                        double ecpm = interstitialAd.getECPM() / 100.0;
                        // A fresh random token is created for each successful bid result.
                        String token = UUID.randomUUID().toString();
                        ATAdConst.CURRENCY currency= ATAdConst.CURRENCY.RMB;
                        // eCPM is reported in cents; scale the price by the configured multiplier
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm * a_2.b().c(), token, null, currency), null);
                    }
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded();
                    }
                }
            }

            @Override
            public void onAdFailed(int error) {
                isLoaded = false;
                // The numeric SDK error becomes the string error code, e.g. 4002 becomes "4002".
                loadFailed(error + "", "load interstitial ad failed");
            }

            @Override
            public void onAdClick() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClicked();
                }

            }

            @Override
            public void onAdShown() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdShow();
                }

            }

            @Override
            public void onAdClosed() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClose();
                }

            }
        };
        // The timeout comes from the base class's mFetchAdTimeout.
        interstitialAd = new InterstitialAd(context, placementId, interstitialAdListener, mFetchAdTimeout, 0);
        interstitialAd.setAdVersion(adVersion);
        // loadAd is posted to the main looper, so it runs on the main thread even when loading
        // starts on a background thread. It runs after any work already queued there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        });

    }

    @Override
    public void show(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.showAd(activity);
        }
    }

    @Override
    public boolean isAdReady() {
        // Ready only if the load callback fired, the ad has not been destroyed and the SDK itself
        // reports it as loaded.
        return isLoaded && interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public void destory() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Clearing the field makes later show calls do nothing and makes isAdReady return
            // false.
            interstitialAd = null;
        }
        a_2.b().a();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener bidListener) {
        // The flag and the listener are set before loading starts, so every load callback is
        // routed to the bidding listener.
        isC2SBidding = true;
        this.biddingListener = bidListener;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }
}
