/*
 * Logs every splash callback to the test screen. Splash loads and presents in one call, so there
 * is no show step to enable. Dismissal and a failed present remove the splash view and enable load
 * again. A failed load and a successful present enable load only. A failed view assembly is only
 * logged and enables nothing.
 */
package com.ap.android.trunk.sdk.debug.activity;

import com.ap.android.trunk.sdk.ad.listener.APAdSplashListener;
import com.ap.android.trunk.sdk.ad.splash.APAdSplash;
import com.ap.android.trunk.sdk.core.others.APAdError;

final class SplashListener implements APAdSplashListener {

    final APADDebugRunActivity activity;

    SplashListener(APADDebugRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAPAdSplashApplicationWillEnterBackground(APAdSplash splash) {
        activity.appendLog("application will enter background.");
    }

    @Override
    public final void onAPAdSplashClick(APAdSplash splash) {
        activity.appendLog("ad clicked.");
    }

    @Override
    public final void onAPAdSplashDidAssembleViewFail(APAdSplash splash, APAdError error) {
        // Only logged; unlike the other failures it does not enable load.
        activity.appendLog("assemble view failed, reason: " + error.getCode() + "," + error.getMsg());
    }

    @Override
    public final void onAPAdSplashDidDismissLanding(APAdSplash splash) {
        activity.appendLog("dismiss landing page.");
    }

    @Override
    public final void onAPAdSplashDidPresentLanding(APAdSplash splash) {
        activity.appendLog("open landing page.");
    }

    @Override
    public final void onAPAdSplashDismiss(APAdSplash splash) {
        activity.appendLog("ad dismiss.");
        // Removes the splash view from the container once dismissed, so the screen returns to its
        // empty state.
        activity.splashContainer.removeAllViews();
        activity.enableLoadButton();
    }

    @Override
    public final void onAPAdSplashLoadFail(APAdSplash splash, APAdError error) {
        activity.appendLog("load failed, reason: " + error.getCode() + "," + error.getMsg());
        // Nothing was placed to remove here, so only load is enabled again.
        activity.enableLoadButton();

    }

    @Override
    public final void onAPAdSplashLoadSuccess(APAdSplash splash) {
        activity.appendLog("load success");
    }

    @Override
    public final void onAPAdSplashPresentFail(APAdSplash splash, APAdError error) {
        activity.appendLog("ad present failed, reason: " + error.getCode() + "," + error.getMsg());
        activity.splashContainer.removeAllViews();
        // Clears whatever was put in the container before the present failed, and enables load
        // again.
        activity.enableLoadButton();
    }

    @Override
    public final void onAPAdSplashPresentSuccess(APAdSplash splash) {
        activity.appendLog("ad present success");
        // Load is enabled as soon as the splash is shown, before it is dismissed.
        activity.enableLoadButton();
    }

    @Override
    public final void onAPAdSplashPresentTimeLeft(long second) {
        // Logs the value passed with each countdown tick as given.
        activity.appendLog("ad tick : " + second);
    }

    @Override
    public final void onAPAdSplashRenderSuccess(APAdSplash splash) {
        activity.appendLog("render success");
    }
}
