package com.miui.zeus.mimo.sdk;

/** Told what happens in a reward video ad: shown, clicked, video and picture progress, reward, closed. */
public interface RewardVideoAdViewListener {
    void onAdPresent();

    void onAdClick();

    void onVideoStart();

    void onVideoPause();

    void onVideoSkip();

    void onVideoComplete();

    /**
     * The end of a picture ad, apart from the video callbacks.
     */
    void onPicAdEnd();

    void onReward();

    void onAdDismissed();
}
