package com.ap.android.trunk.sdk.ad.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.ap.android.trunk.sdk.ad.api.APIBaseAD;

/**
 * The container of an interaction widget; it carries the interaction the ad asks for.
 */
public class AdWidgetView extends FrameLayout implements AdWidget {
    private final APIBaseAD.InteractiveType interactiveType;

    /**
     * The type is stored as given, null included, and never changes afterwards.
     */
    public AdWidgetView(Context context, APIBaseAD.InteractiveType interactiveType) {
        super(context);
        this.interactiveType = interactiveType;
    }

    @Override
    public APIBaseAD.InteractiveType getInteractiveType() {
        return interactiveType;
    }
}
