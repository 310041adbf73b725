// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): events of a bound feed ad.
package com.alimm.tanx.core.ad.ad.feed;

import com.alimm.tanx.core.ad.view.TanxAdView;

public interface ITanxFeedInteractionListener {
    void onAdShow(ITanxFeedAd ad);

    void onAdClicked(TanxAdView view, ITanxFeedAd ad);

    void onAdClose();

    void onAdDislike();
}
