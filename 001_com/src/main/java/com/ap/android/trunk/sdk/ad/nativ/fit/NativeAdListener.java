package com.ap.android.trunk.sdk.ad.nativ.fit;

import com.ap.android.trunk.sdk.ad.api.AdError;

/**
 * The video events of a native ad: from its player (start, progress, pause, play on, size,
 * completion, errors) and from the full-screen video screen (stop, skip, dismiss, click).
 * Every event has an empty default, so a listener overrides the ones it handles.
 */
public interface NativeAdListener {
    default void onVideoStarted(APNativeBase ad) {
    }

    default void onVideoPlay(APNativeBase ad, AdError error, double position) {
    }

    default void onVideoProgress(APNativeBase ad, AdError error, double position) {
    }

    /**
     * @param progress  the video's length in seconds
     * @param remaining the seconds left
     */
    default void onPlayProgress(APNativeBase ad, int progress, int remaining) {
    }

    default void onVideoSizeChanged(APNativeBase ad, int width, int height) {
    }

    default void onVideoPaused(APNativeBase ad) {
    }

    /**
     * onVideoCompleted and onPlayCompleted are separate events. ApiNativeBridge listens only to
     * onVideoCompleted, so a native sending only onPlayCompleted ends no video there.
     */
    default void onVideoCompleted(APNativeBase ad) {
    }

    default void onPlayCompleted(APNativeBase ad) {
    }

    default void onVideoLoadFailed(APNativeBase ad, String message) {
    }

    default void onVideoError(APNativeBase ad, AdError error) {
    }

    default void onError(APNativeBase ad, AdError error) {
    }

    default void onPlayStopped(APNativeBase ad, AdError error, double finishedRatio) {
    }

    default void onPlayFailed(APNativeBase ad, AdError error, double finishedRatio) {
    }

    default void onSkipped(APNativeBase ad) {
    }

    /**
     * ApiNativeBridge passes a dismiss on as the ad's close.
     */
    default void onDismissed(APNativeBase ad) {
    }

    default void onClicked(APNativeBase ad, String url) {
    }
}
