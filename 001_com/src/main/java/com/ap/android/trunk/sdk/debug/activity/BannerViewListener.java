/*
 * Logs the banner ad's click, load and present callbacks to the test screen. Only a load failure
 * enables the load button again; after a successful load it stays disabled, as loading disabled
 * it.
 */
package com.ap.android.trunk.sdk.debug.activity;

import com.ap.android.trunk.sdk.ad.banner.APAdBannerView;
import com.ap.android.trunk.sdk.ad.listener.APAdBannerViewListener;
import com.ap.android.trunk.sdk.core.others.APAdError;

final class BannerViewListener implements APAdBannerViewListener {

    final APADDebugRunActivity activity;

    BannerViewListener(APADDebugRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAPAdBannerViewClick(APAdBannerView apAdBannerView) {
        activity.appendLog("click: " + activity.adInfo.placementId);
    }

    @Override
    public final void onAPAdBannerViewLoadFail(APAdBannerView apAdBannerView, APAdError error) {
        activity.appendLog("load fail, reason: " + error.getCode() + "," + error.getMsg());
        // Lets the user retry once a banner load has failed.
        activity.enableLoadButton();
    }

    @Override
    public final void onAPAdBannerViewLoadSuccess(APAdBannerView apAdBannerView) {
        activity.appendLog("load success.");
    }

    @Override
    public final void onAPAdBannerViewPresentSuccess(APAdBannerView apAdBannerView) {
        activity.appendLog("present success.");
    }
}
