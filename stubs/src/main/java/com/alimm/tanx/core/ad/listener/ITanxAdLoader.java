// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the template-ad loader.
package com.alimm.tanx.core.ad.listener;

import com.alimm.tanx.core.ad.ITanxAd;
import com.alimm.tanx.core.ad.ad.template.rendering.reward.ITanxRewardExpressAd;
import com.alimm.tanx.core.ad.ad.template.rendering.splash.ITanxSplashExpressAd;
import com.alimm.tanx.core.ad.ad.template.rendering.table.screen.ITanxTableScreenExpressAd;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;

import java.util.List;

public interface ITanxAdLoader {
    void loadSplashAd(TanxAdSlot adSlot, OnAdLoadListener<ITanxSplashExpressAd> listener, long timeoutMs);

    void loadTableScreenAd(TanxAdSlot adSlot, OnAdLoadListener<ITanxTableScreenExpressAd> listener, long timeoutMs);

    void loadRewardAd(TanxAdSlot adSlot, OnRewardAdLoadListener<ITanxRewardExpressAd> listener, long timeoutMs);

    <T extends ITanxAd> void biddingResult(List<T> ads, OnBiddingListener<T> listener);

    interface OnAdLoadListener<T extends ITanxAd> {
        void onLoaded(List<T> ads);

        void onError(TanxError error);

        default void onTimeOut() {
        }
    }

    interface OnRewardAdLoadListener<T extends ITanxAd> extends OnAdLoadListener<T> {
        default void onRewardVideoCached(T ad) {
        }
    }
}
