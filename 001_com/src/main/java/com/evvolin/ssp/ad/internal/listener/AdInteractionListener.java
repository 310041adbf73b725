package com.evvolin.ssp.ad.internal.listener;

import android.view.View;

import java.util.HashMap;

/** What an ad view reports: shown, clicked (with the click macros), closed. */
public interface AdInteractionListener extends BaseAdListener {
    void onAdExposed(Object adSource, View adView);

    void onAdClicked(Object adSource, View clickedView, HashMap<String, String> macros);

    void onAdClose(Object adSource);

    /** A compliance item (permissions, privacy, features) of a download ad was tapped. */
    default void onComplianceItemClick(String item) {
    }
}
