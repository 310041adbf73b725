/*
 * Connects a BeiZi splash slot to the AnyThink custom splash adapter, either as a normal load or
 * as a client-side bid once startBiddingRequest has run. loadCustomNetworkAd checks slot_id, reads
 * the optional size from localExtra, initializes AdSdkManager, then builds a SplashAd whose
 * listener reports loading, display, clicks and dismissal to the framework. The load is posted to
 * the main thread with the stored size. Display waits until show supplies a container, and destory
 * cancels the ad with the Context saved during loading.
 */
package com.ad.beizi.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.beizi.fusion.AdListener;
import com.beizi.fusion.SplashAd;
import com.tapsdk.tapad.core.a_2;

import java.util.Map;
import java.util.UUID;

import ad.AdSdkManager;

public class BeiZiSplashAdapter extends CustomSplashAdapter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final String TAG = "BeiZiSplashAdapter";
    private ATBiddingListener biddingListener;
    /**
     * Size for loadAd, taken from localExtra; it is 0 when a key is missing.
     */
    private int width;
    private int height;
    private boolean isC2SBidding;
    private String placementId;
    private Context context;
    private SplashAd splashAd;

    /**
     * Set true on load and false on failure; it is not reset when a new load starts.
     */
    private boolean isLoaded = false;

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdReady() {
        // Unlike the reward adapter, readiness depends only on this flag and the object existing,
        // with no SDK-side check.
        return isLoaded && splashAd != null;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        this.context = context;
        if (serverExtra.isEmpty() || !serverExtra.containsKey("slot_id")) {
            loadFailed("", "app_id or placement_id is empty!");
            return;
        }

        String placementId = (String) serverExtra.get("slot_id");
        String appId = (String) serverExtra.get("app_id");

        // Width and height change only when localExtra is present; otherwise the earlier values, 0
        // on a new adapter, are used.
        if (localExtra != null) {
            Integer parseWidth = (Integer) localExtra.get("key_width");
            Integer parseHeight = (Integer) localExtra.get("key_height");
            this.width = parseWidth == null ? 0 : parseWidth;
            this.height = parseHeight == null ? 0 : parseHeight;
        }

        this.placementId = placementId;

        AdSdkManager.getInstance().init(context, appId);
        requestAd(context, placementId);
    }


    private void requestAd(final Context context, String placementId) {
        // The splash is built with a null second argument and the framework fetch timeout; the
        // display container is supplied later through show.
        splashAd = new SplashAd(context,
                null,
                placementId,
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        isLoaded = true;
                        if (isC2SBidding) { // 竞价
                            if (biddingListener != null) {
                                // Same price rule as the other adapters: an eCPM of 1500 gives
                                // 15.0, which is then multiplied by a_2.b().c(), and no cached ad
                                // is passed with the bid.
                                double price = splashAd.getECPM() / 100.00d;
                                String requestId = UUID.randomUUID().toString();
                                ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price
                                        * a_2.b().c(), requestId, null, currency),null);
                            }
                        } else {
                            if (mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded();
                            }
                        }
                    }

                    @Override
                    public void onAdShown() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdShow();
                        }
                    }

                    // Countdown ticks are ignored; only shown, clicked and closed events reach the
                    // framework.
                    @Override
                    public void onAdTick(long l) {
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Clearing isLoaded first makes isAdReady false before the failure is
                        // reported.
                        isLoaded = false;
                        loadFailed(i + "", "load splash ad failed");
                    }

                    @Override
                    public void onAdClicked() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdClicked();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }
                }, mFetchAdTimeout);

        // Posting to the main looper means the listener results arrive only after
        // loadCustomNetworkAd has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                splashAd.loadAd(width, height);
            }
        });
    }

    @Override
    public void show(Activity activity, ViewGroup viewGroup) {
        if (splashAd != null) {
            // With a container the ad is shown in it; without one, nothing is displayed and
            // reportNotShow is called instead.
            if (viewGroup != null) {
                splashAd.show(viewGroup);
            } else {
                splashAd.reportNotShow();
            }
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        // Bidding mode is set before the load so the callbacks report to biddingListener; true is
        // returned even if the load later fails.
        this.isC2SBidding = true;
        this.biddingListener = biddingListener;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }


    private void loadFailed(String code, String msg) {
        // Failures get a "beizi " prefix; for example, "load splash ad failed" becomes "beizi load
        // splash ad failed", and bidding drops the code.
        msg = "beizi " + msg;
        if (isC2SBidding) {
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(code, msg);
            }
        }
    }

    @Override
    public void destory() {
        if (splashAd != null) {
            // context is set whenever splashAd exists, because only loadCustomNetworkAd stores it
            // before building the ad; the splash is cancelled rather than destroyed, and
            // a_2.b().a() runs on every call.
            splashAd.cancel(context);
            splashAd = null;
        }

        a_2.b().a();
    }

    @Override
    public String getNetworkName() {
        return "beizi";
    }

    @Override
    public String getNetworkSDKVersion() {
        return "1.1.0";
    }

}
