package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;

/**
 * What the media app hears from an interstitial while it shows: clicks, closing, the video's
 * course and errors.
 */
public interface InteractionListener {
    void onAdClick();

    void onAdClosed();

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoEnd();

    /**
     * record carries the step and detail of the failure, as LoadError holds them.
     */
    void onError(MimoAdError error, LoadError record);
}
