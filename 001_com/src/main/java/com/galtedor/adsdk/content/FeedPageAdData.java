package com.galtedor.adsdk.content;

import android.content.Context;

import com.galtedor.adsdk.nativ.NativeAdData;

/** The ad of a feed page: shown by the app in its own page, opened with onClicked. */
public class FeedPageAdData extends NativeAdData {
    /**
     * Adds no state of its own. Parsing comes from NativeAdData.
     */
    public FeedPageAdData(Context context) {
        super(context);
    }
}
