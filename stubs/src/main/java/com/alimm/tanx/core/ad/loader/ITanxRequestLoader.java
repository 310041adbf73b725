// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the feed-ad loader.
package com.alimm.tanx.core.ad.loader;

import com.alimm.tanx.core.ad.ITanxAd;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedAd;
import com.alimm.tanx.core.ad.listener.OnBiddingListener;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;

import java.util.List;

public interface ITanxRequestLoader {
    void request(TanxAdSlot adSlot, ITanxRequestListener<ITanxFeedAd> listener);

    <T extends ITanxAd> void biddingResult(List<T> ads, OnBiddingListener<T> listener);

    interface ITanxRequestListener<T extends ITanxAd> {
        void onSuccess(List<T> ads);

        void onError(TanxError error);

        default void onTimeOut() {
        }
    }
}
