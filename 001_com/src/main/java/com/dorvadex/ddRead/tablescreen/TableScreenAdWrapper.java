package com.dorvadex.ddRead.tablescreen;

import com.alimm.tanx.core.ad.ad.table.screen.ITanxTableScreenAd;

/**
 * A table-screen (interstitial) ad together with the listener of the page that shows it. The
 * wrapper is kept by request id until TableScreenPortraitActivity shows it.
 */
public class TableScreenAdWrapper {

    /** What the showing page tells the app. */
    public interface AdListener {
        void onAdShow();

        void onAdClicked();

        void onAdClose();
    }

    public ITanxTableScreenAd tableScreenAd;
    public AdListener adListener;

    public TableScreenAdWrapper(ITanxTableScreenAd tableScreenAd, AdListener adListener) {
        this.tableScreenAd = tableScreenAd;
        this.adListener = adListener;
    }
}
