package com.galtedor.adsdk.content;

import android.content.Context;

import com.galtedor.adsdk.comm.AdRequest;

import org.json.JSONObject;

/** Loads the feed page ad of a slot from the SDK's server and hands it to the listener. */
class FeedPageAdImpl {
    /**
     * The ad type sent to the server for feed page requests.
     */
    private static final int AD_TYPE_FEED = 2;

    private final Context context;
    private final String uuid;
    private final String id;
    private final FeedPageAd.FeedPageAdListener listener;

    FeedPageAdImpl(Context context, String uuid, String id, FeedPageAd.FeedPageAdListener listener) {
        // The application context is kept, so a load in flight holds no activity.
        this.context = context.getApplicationContext();
        this.uuid = uuid;
        this.id = id;
        this.listener = listener;
    }

    void loadAd() {
        AdRequest.fetch(context, uuid, id, AD_TYPE_FEED, new AdRequest.Listener() {
            @Override
            public void onAd(JSONObject ad) {
                // A new data object for each answer. The listener gets it only after parse.
                FeedPageAdData data = new FeedPageAdData(context);
                data.parse(ad);
                // A null listener is allowed; the loaded ad is then dropped.
                if (listener != null) {
                    listener.onPageLoaded(data);
                }
            }

            @Override
            public void onError(int code) {
                if (listener != null) {
                    // The error code from AdRequest is passed on unchanged.
                    listener.onADError(code);
                }
            }
        });
    }
}
