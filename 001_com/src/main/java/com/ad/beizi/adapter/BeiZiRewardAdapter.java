/*
 * Connects a BeiZi rewarded video slot to the AnyThink custom reward adapter, either as a normal
 * load or as a client-side bid once startBiddingRequest has run. loadCustomNetworkAd checks
 * slot_id, initializes AdSdkManager with app_id, then builds a RewardedVideoAd whose listener
 * forwards load, play, click, reward and close events to the framework listeners. The isLoaded
 * flag, set by the load callbacks, is combined with the SDK's own loaded state in isAdReady.
 * loadAd is posted to the main thread, and show passes straight through to the SDK.
 */
package com.ad.beizi.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.beizi.fusion.RewardedVideoAd;
import com.beizi.fusion.RewardedVideoAdListener;
import com.tapsdk.tapad.core.a_2;

import java.util.Map;
import java.util.UUID;

import ad.AdSdkManager;

@Deprecated
public class BeiZiRewardAdapter extends CustomRewardVideoAdapter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final String TAG = "BeiZiRewardAdapter";
    private ATBiddingListener biddingListener;
    private boolean isC2SBidding;
    private String placementId;
    private Context context;
    private RewardedVideoAd rewardVideoAd;

    /**
     * True after a successful load and false after a failed one. Once destory nulls rewardVideoAd,
     * isAdReady is false even though this flag stays true.
     */
    private boolean isLoaded = false;

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdReady() {
        return isLoaded && rewardVideoAd != null && rewardVideoAd.isLoaded();
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        this.context = context;
        // Only slot_id is checked, and isLoaded is not reset here, so an earlier value remains
        // until the new request reports back.
        if (serverExtra.isEmpty() || !serverExtra.containsKey("slot_id")) {
            loadFailed("", "app_id or placement_id is empty!");
            return;
        }

        String placementId = (String) serverExtra.get("slot_id");
        String appId = (String) serverExtra.get("app_id");

        this.placementId = placementId;

        // Initialization runs on every load, before the request object is built.
        AdSdkManager.getInstance().init(context, appId);
        requestAd(context, placementId);
    }


    private void requestAd(Context context, String placementId) {
        // The framework fetch timeout is passed through, and the last constructor argument is the
        // fixed value 1.
        rewardVideoAd = new RewardedVideoAd(context, placementId, new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                isLoaded = true;
                if (isC2SBidding) { // 竞价
                    if (biddingListener != null) {
                        // The SDK eCPM is divided by 100 and then multiplied by a_2.b().c(); for
                        // example, 800 gives 8.0 before that factor. Unlike the native adapter,
                        // null is passed as the cached ad.
                        double price = rewardVideoAd.getECPM() / 100.00d;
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
            public void onRewardedVideoAdShown() {
                // Each playback callback maps to one impression listener method and is skipped
                // while mImpressionListener is null.
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayStart();
                }
            }

            @Override
            public void onRewardedVideoClick() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayClicked();
                }
            }

            @Override
            public void onRewardedVideoComplete() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayEnd();
                }
            }

            @Override
            public void onRewarded() {
                if (mImpressionListener != null) {
                    mImpressionListener.onReward();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // Clearing the flag before reporting keeps isAdReady false after a failure, even
                // if an earlier load had succeeded.
                isLoaded = false;
                loadFailed(i + "", "load reward ad failed");
            }
        }, mFetchAdTimeout, 1);
        // Posted to the main looper, so the load callbacks arrive after loadCustomNetworkAd
        // returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                rewardVideoAd.loadAd();
            }
        });
    }

    @Override
    public void show(Activity activity) {
        // Does nothing if no request was built or destory already cleared it.
        if (rewardVideoAd != null) {
            rewardVideoAd.showAd(activity);
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        // The mode is set before loading because the load callbacks read isC2SBidding to pick the
        // listener; true is returned even when the load later fails.
        this.isC2SBidding = true;
        this.biddingListener = biddingListener;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }


    private void loadFailed(String code, String msg) {
        // Messages get a "beizi " prefix; in bidding mode the code is dropped and the failure is
        // reported with no cached ad.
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
        // The ad is destroyed and nulled, so isAdReady and show stop working for it; a_2.b().a()
        // is called on every destory.
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
            rewardVideoAd = null;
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
