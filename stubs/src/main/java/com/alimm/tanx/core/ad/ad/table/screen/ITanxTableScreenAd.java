// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): a table-screen (interstitial) ad. None is ever loaded
// here. Its view callback is an object of the app, kept as it is given.
package com.alimm.tanx.core.ad.ad.table.screen;

import com.alimm.tanx.core.ad.ITanxAd;
import com.alimm.tanx.core.ad.view.TanxAdView;

public interface ITanxTableScreenAd extends ITanxAd {
    void bindTableScreenAdView(TanxAdView adView, Object viewCallback);
}
