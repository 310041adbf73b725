package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.banner.APAdBannerView;
import com.ap.android.trunk.sdk.core.others.APAdError;

/**
 * Told how a banner loads and shows. A load that finds no ad ends in onAPAdBannerViewLoadFail.
 */
public interface APAdBannerViewListener {
    void onAPAdBannerViewLoadSuccess(APAdBannerView apAdBannerView);

    void onAPAdBannerViewLoadFail(APAdBannerView apAdBannerView, APAdError error);

    void onAPAdBannerViewPresentSuccess(APAdBannerView apAdBannerView);

    void onAPAdBannerViewClick(APAdBannerView apAdBannerView);
}
