package com.ap.android.trunk.sdk.ad.base.interstitial;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.base.AdListener;

/**
 * Interstitial events on top of the common ones: the video of a video interstitial.
 */
@Keep
public interface InterstitialListener extends AdListener {
    void onVideoStart();

    void onVideoComplete();

    void onVideoSkip();
}
