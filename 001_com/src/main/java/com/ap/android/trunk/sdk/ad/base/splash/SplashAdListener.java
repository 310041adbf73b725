package com.ap.android.trunk.sdk.ad.base.splash;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.APAdPlacement;
import com.ap.android.trunk.sdk.ad.base.AdListener;

/**
 * Splash events on top of the common ones: the countdown, skip or time over, and the splash view
 * shown.
 */
@Keep
public interface SplashAdListener extends AdListener {
    void onPresentTimeLeft(long millisUntilFinished);

    void onAdSkip();

    void onAdTimeOver();

    void onAdRendered(APAdPlacement adPlacement);
}
