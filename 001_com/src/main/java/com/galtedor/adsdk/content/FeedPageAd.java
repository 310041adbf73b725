package com.galtedor.adsdk.content;

import android.content.Context;

import com.galtedor.adsdk.comm.AdRequest;

public class FeedPageAd {
    public static final String TAG = "FeedPageAd";

    private FeedPageAdImpl mFeedPageAd;
    private FeedPageAdListener mListener;

    public FeedPageAd(Context context, String uuid, String id, FeedPageAdListener listener) {
        mListener = listener;
        // When uuid or id is null or empty the constructor returns early and mFeedPageAd stays
        // null, so a later loadAd() reports ERROR_NO_AD to the listener.
        if (uuid == null || uuid.length() == 0 || id == null || id.length() == 0) {
            return;
        }
        mFeedPageAd = new FeedPageAdImpl(context, uuid, id, listener);
    }

    public void loadAd() {
        if (mFeedPageAd == null) {
            if (mListener != null) {
                mListener.onADError(AdRequest.ERROR_NO_AD);
            }
            return;
        }
        mFeedPageAd.loadAd();
    }

    public interface FeedPageAdListener {
        void onPageLoaded(FeedPageAdData data);

        void onADError(int errorCode);
    }
}
