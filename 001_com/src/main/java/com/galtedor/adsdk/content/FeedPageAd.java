package com.galtedor.adsdk.content;

import android.content.Context;

public class FeedPageAd {
    public static final String TAG = "FeedPageAd";

    private FeedPageAdImpl mFeedPageAd;

    public FeedPageAd(Context context, String uuid, String id, FeedPageAdListener listener) {
        // When uuid or id is null or empty the constructor returns early and mFeedPageAd stays
        // null, so a later loadAd() throws a NullPointerException.
        if (uuid == null || uuid.length() == 0 || id == null || id.length() == 0) {
            return;
        }
        mFeedPageAd = new FeedPageAdImpl(context, uuid, id, listener);
    }

    public void loadAd() {
        mFeedPageAd.loadAd();
    }

    public interface FeedPageAdListener {
        void onPageLoaded(FeedPageAdData data);

        void onADError(int errorCode);
    }
}
