// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the loaders handed out here. Each load ends in
// onError (no ad) on the main thread; a bidding result is answered with the ads it was given.
package com.alimm.tanx.core;

import android.os.Handler;
import android.os.Looper;

import com.alimm.tanx.core.ad.ITanxAd;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedAd;
import com.alimm.tanx.core.ad.ad.template.rendering.reward.ITanxRewardExpressAd;
import com.alimm.tanx.core.ad.ad.template.rendering.splash.ITanxSplashExpressAd;
import com.alimm.tanx.core.ad.ad.template.rendering.table.screen.ITanxTableScreenExpressAd;
import com.alimm.tanx.core.ad.listener.ITanxAdLoader;
import com.alimm.tanx.core.ad.listener.OnBiddingListener;
import com.alimm.tanx.core.ad.loader.ITanxRequestLoader;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;

import java.util.List;

public final class NoFillLoaders {
    public static final int NO_FILL = 2001;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFillLoaders() {
    }

    private static TanxError noAd() {
        return new TanxError(NO_FILL, "no ad");
    }

    private static <T> void answer(final List<T> ads, final OnBiddingListener<T> listener) {
        if (listener != null) {
            MAIN.post(() -> listener.onResult(ads));
        }
    }

    public static ITanxAdLoader adLoader() {
        return new ITanxAdLoader() {
            @Override
            public void loadSplashAd(TanxAdSlot adSlot, OnAdLoadListener<ITanxSplashExpressAd> listener, long timeoutMs) {
                fail(listener);
            }

            @Override
            public void loadTableScreenAd(TanxAdSlot adSlot, OnAdLoadListener<ITanxTableScreenExpressAd> listener, long timeoutMs) {
                fail(listener);
            }

            @Override
            public void loadRewardAd(TanxAdSlot adSlot, OnRewardAdLoadListener<ITanxRewardExpressAd> listener, long timeoutMs) {
                fail(listener);
            }

            @Override
            public <T extends ITanxAd> void biddingResult(List<T> ads, OnBiddingListener<T> listener) {
                answer(ads, listener);
            }

            private void fail(final OnAdLoadListener<?> listener) {
                if (listener != null) {
                    MAIN.post(() -> listener.onError(noAd()));
                }
            }
        };
    }

    public static ITanxRequestLoader requestLoader() {
        return new ITanxRequestLoader() {
            @Override
            public void request(TanxAdSlot adSlot, final ITanxRequestListener<ITanxFeedAd> listener) {
                if (listener != null) {
                    MAIN.post(() -> listener.onError(noAd()));
                }
            }

            @Override
            public <T extends ITanxAd> void biddingResult(List<T> ads, OnBiddingListener<T> listener) {
                answer(ads, listener);
            }
        };
    }
}
