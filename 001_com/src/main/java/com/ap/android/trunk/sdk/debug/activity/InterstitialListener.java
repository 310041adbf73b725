/*
 * Reports every interstitial callback to the test screen's log and switches its buttons to match.
 * Load and show are separate steps here: a successful load enables show, and a failed load or
 * present enables load again so the user can start over.
 */
package com.ap.android.trunk.sdk.debug.activity;

import com.ap.android.trunk.sdk.ad.interstitial.APAdInterstitial;
import com.ap.android.trunk.sdk.ad.listener.APAdInterstitialListener;
import com.ap.android.trunk.sdk.core.others.APAdError;

final class InterstitialListener implements APAdInterstitialListener {

    final APADDebugRunActivity activity;

    InterstitialListener(APADDebugRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAPAdInterstitialDismiss(APAdInterstitial apAdInterstitial) {
        activity.appendLog("ad dismiss.");
    }

    @Override
    public final void onApAdInterstitialApplicationWillEnterBackground(APAdInterstitial apAdInterstitial) {
        activity.appendLog("Application Will Enter Background.");
    }

    @Override
    public final void onApAdInterstitialClick(APAdInterstitial apAdInterstitial) {
        activity.appendLog("ad clicked.");
    }

    @Override
    public final void onApAdInterstitialDidDismissLanding(APAdInterstitial apAdInterstitial) {
        activity.appendLog("dismiss landing page.");
    }

    @Override
    public final void onApAdInterstitialDidPresentLanding(APAdInterstitial apAdInterstitial) {
        activity.appendLog("open landing page.");
    }

    @Override
    public final void onApAdInterstitialLoadFail(APAdInterstitial apAdInterstitial, APAdError error) {
        // Load is enabled before logging so the retry path is open even if the log update comes
        // later.
        activity.enableLoadButton();
        activity.appendLog("ad load failed, reason: " + error.getCode() + "," + error.getMsg());
    }

    @Override
    public final void onApAdInterstitialLoadSuccess(APAdInterstitial apAdInterstitial) {
        // Show is enabled only here, so ShowAdClickListener's cast to APAdInterstitial runs only
        // after an interstitial has loaded.
        activity.enableShowButton();
        activity.appendLog("ad load success");
    }

    @Override
    public final void onApAdInterstitialPresentFail(APAdInterstitial apAdInterstitial, APAdError error) {
        // A failed present needs a new load, so load is enabled again rather than show.
        activity.enableLoadButton();
        activity.appendLog("ad present failed, reason: " + error.getCode() + "," + error.getMsg());
    }

    @Override
    public final void onApAdInterstitialPresentSuccess(APAdInterstitial apAdInterstitial) {
        activity.appendLog("ad present success.");
    }
}
