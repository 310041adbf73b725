package com.ap.android.trunk.sdk.ad.widget;

import com.ap.android.trunk.sdk.ad.api.APIBaseAD;

/**
 * A view the SDK lays over a native ad to ask for an interaction (twist or shake). The native
 * adapters look for one among the container's children when the ad is first shown.
 */
public interface AdWidget {
    /**
     * The interaction this widget asks the user for.
     */
    APIBaseAD.InteractiveType getInteractiveType();
}
