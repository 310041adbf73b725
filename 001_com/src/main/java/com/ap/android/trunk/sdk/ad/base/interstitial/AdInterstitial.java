/*
 * Base for interstitial ads: show dispatches to the video or graphic path according to the
 * subclass's isVideo. Each video callback notifies the listener when one is set and reports the
 * event either way.
 */
package com.ap.android.trunk.sdk.ad.base.interstitial;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.api.AdError;
import com.ap.android.trunk.sdk.ad.base.Ad;

/**
 * @描述: 插屏广告
 */
@Keep
public abstract class AdInterstitial extends Ad<InterstitialListener> {
    protected abstract boolean isVideo();

    /**
     * The public readiness check delegates entirely to the subclass's realIsReady.
     */
    public boolean isReady() {
        return realIsReady();
    }


    protected abstract boolean realIsReady();

    @Override
    public void show() throws Exception {
        if (isVideo()) {
            showVideoView();
        } else {
            showGraphicView();
        }
    }


    @Override
    public void callbackAdExposure(AdError error) {
        // The superclass handles exposure first, then the background tracker is registered with
        // the same error.
        super.callbackAdExposure(error);
        registerAppInBackgroundTracker(error);
    }

    public void callbackAdVideoStart(final AdError error) {
        if (getListener() != null) {
            InterstitialListener listener = getListener();
            getAdPlacement();
            listener.onVideoStart();
        }
        // Reported even when no listener is set.
        reportAdVideoStart(error);
    }

    public void callbackAdVideoComplete() {
        if (getListener() != null) {
            InterstitialListener listener = getListener();
            getAdPlacement();
            listener.onVideoComplete();
        }
        // Complete and skip report with a null error, while start passes on the error it was
        // given.
        reportAdVideoComplete(null);
    }

    public void callbackAdVideoSkip() {
        if (getListener() != null) {
            InterstitialListener listener = getListener();
            getAdPlacement();
            listener.onVideoSkip();
        }
        reportAdSkip(null);
    }

    protected void showVideoView() throws Exception {
    }

    protected void showGraphicView() throws Exception {
    }

    /**
     * Defaults to false until setMute is called.
     */
    private boolean isMute = false;

    public boolean isMute() {
        return isMute;
    }

    @Keep
    public void setMute(boolean mute) {
        isMute = mute;
    }

}
