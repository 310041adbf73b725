package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;

/** What the listen player's feed-ad card needs from its presenter. */
public interface TtsPlayPresenter {

    /** The loaded feed ad view, or null. */
    IAdView getAdView();

    /**
     * Whether the presenter still has its view for the ad card to work with.
     */
    boolean isViewAttached();

    /** The ad view was put into (true: again) a card. */
    void onAdViewAttached(boolean reattached);

    /** The user closed the feed ad shown at the adapter position. */
    void closeFeedAd(TTSPlayPage.FeedAdBean adBean, int position);
}
