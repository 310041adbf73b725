/*
 * Logs the native ad's callbacks to the test screen and switches its buttons. A successful load
 * enables show, where ShowAdClickListener builds the views and binds the ad; a failed load enables
 * load again. Present, click and landing-page events are only logged.
 */
package com.ap.android.trunk.sdk.debug.activity;

import com.ap.android.trunk.sdk.ad.listener.APAdNativeListener;
import com.ap.android.trunk.sdk.ad.nativ.APAdNative;
import com.ap.android.trunk.sdk.core.others.APAdError;

final class NativeListener implements APAdNativeListener {

    final APADDebugRunActivity activity;

    NativeListener(APADDebugRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAPAdNativePresentSuccess(APAdNative apAdNative) {
        activity.appendLog("ad present success.");
    }

    @Override
    public final void onApAdNativeApplicationWillEnterBackground(APAdNative apAdNative) {
        activity.appendLog("application will enter background.");
    }

    @Override
    public final void onApAdNativeDidClick(APAdNative apAdNative) {
        activity.appendLog("ad clicked.");
    }

    @Override
    public final void onApAdNativeDidDismissLanding(APAdNative apAdNative) {
        activity.appendLog("dismiss landing page.");
    }

    @Override
    public final void onApAdNativeDidLoadFail(APAdNative apAdNative, APAdError error) {
        activity.appendLog("ad load fail, reason: " + error.getCode() + "," + error.getMsg());
        // Lets the user retry a failed load; show stays disabled.
        activity.enableLoadButton();
    }

    @Override
    public final void onApAdNativeDidLoadSuccess(APAdNative apAdNative) {
        activity.appendLog("ad load success");
        // Enabling show makes it possible to reach ShowAdClickListener's native branch, which
        // casts currentAd to APAdNative.
        activity.enableShowButton();
    }

    @Override
    public final void onApAdNativeDidPresentLanding(APAdNative apAdNative) {
        activity.appendLog("open landing page.");
    }
}
