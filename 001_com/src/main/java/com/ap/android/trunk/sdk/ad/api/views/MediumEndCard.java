package com.ap.android.trunk.sdk.ad.api.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.api.APIBaseAD;

/**
 * The medium end card style: the title and the action button. APIADVideoController inflates and fills it once.
 */
public final class MediumEndCard {
    public final Context context;
    public final APIBaseAD ad;
    public View view;
    public TextView actionButton;
    public TextView titleView;

    /**
     * Only keeps the context and the ad; the view fields stay null until the card is inflated.
     */
    public MediumEndCard(Context context, APIBaseAD ad) {
        this.context = context;
        this.ad = ad;
    }
}
