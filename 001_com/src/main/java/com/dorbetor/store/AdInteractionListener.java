package com.dorbetor.store;

import android.view.View;

import java.util.Map;

/**
 * What an ad view reports: it was seen, and it was clicked (with the click's macro values such as
 * __DOWN_X__). {@code position} is the ad's index in its view (0 for a single ad).
 */
public interface AdInteractionListener {
    void onAdExposed(int position, View adView);

    /**
     * clickParams maps macro names such as __DOWN_X__ to their values for this click.
     */
    void onAdClicked(int position, View clickedView, Map<String, String> clickParams);
}
