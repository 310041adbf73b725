package com.torbedor.iReader.module.idriver.ad;

/**
 * Whether the next book opening may show the page-open ad. A book opened from the shelf's own
 * actions turns it off for that opening; the reader turns it back on once it has read the flag.
 */
public final class AdHelper {

    /**
     * Volatile so a change made on one thread is seen by readers on other threads. Starts true, so
     * the ad is allowed until something turns it off.
     */
    private static volatile boolean sShowPageOpenAd = true;

    private AdHelper() {
    }

    public static boolean isShowPageOpenAd() {
        return sShowPageOpenAd;
    }

    public static void setShowPageOpenAd(boolean show) {
        sShowPageOpenAd = show;
    }
}
