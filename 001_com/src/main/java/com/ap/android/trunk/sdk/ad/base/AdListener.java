package com.ap.android.trunk.sdk.ad.base;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.APAdPlacement;

/**
 * Events every platform ad reports to the wrapper that built it, through {@link Ad}. The ad-type
 * listeners (splash, banner, interstitial, native, video) extend it with their own events.
 */
@Keep
public interface AdListener {
    /**
     * Ad sends this at the end of constructObject, after its fields are set.
     */
    void onConstructObjectCompleted(APAdPlacement adPlacement);

    void onAdRequestFailed(APAdPlacement adPlacement, String errorMsg);

    /**
     * Ad sends this when load throws, after the placement's request-fail report.
     */
    void onAdLoadError(APAdPlacement adPlacement, String errorMsg);

    void onAdFilled(APAdPlacement adPlacement);

    void onAdLoaded(APAdPlacement adPlacement);

    void onAdExposure(APAdPlacement adPlacement);

    void onAdClicked(APAdPlacement adPlacement);

    void onLandingPageOpened(APAdPlacement adPlacement);

    void onLandingPageClosed(APAdPlacement adPlacement);

    /**
     * From Ad's tracker, when the last started activity stops.
     */
    void onApplicationWillEnterBackground(APAdPlacement adPlacement);

    /**
     * The only event without a placement.
     */
    void onAdClose();
}
