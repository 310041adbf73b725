package com.ap.android.trunk.sdk.ad.api.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.ad.api.APIBaseAD;

/**
 * The end card a native video ad shows when its video has ended: the screenshot as background and
 * one of the style cards in front. APIADVideoController inflates and fills it.
 */
public final class EndCardView {
    public final Context context;
    public final APIBaseAD ad;
    /**
     * The card's height, in pixels until the view is built, then in dp.
     */
    public int height;
    public View rootView;
    public ViewGroup screenshotsView;
    public ViewGroup styleContainer;

    /**
     * Only keeps the context and the ad; the view fields stay null until the card is inflated.
     */
    public EndCardView(Context context, APIBaseAD ad) {
        this.context = context;
        this.ad = ad;
    }
}
