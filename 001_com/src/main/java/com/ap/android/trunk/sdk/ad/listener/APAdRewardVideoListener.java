package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.video.APAdRewardVideo;
import com.ap.android.trunk.sdk.core.others.APAdError;

/**
 * Told how a reward video loads, plays and ends. A load that finds no ad ends in onAPAdRewardVideoLoadFail.
 */
public interface APAdRewardVideoListener {
    void onAPAdRewardVideoLoadSuccess(APAdRewardVideo rewardVideo);

    void onAPAdRewardVideoLoadFail(APAdRewardVideo rewardVideo, APAdError error);

    void onAPAdRewardVideoPresentSuccess(APAdRewardVideo rewardVideo);

    /**
     * A load can succeed and the show still fail. That failure is told here, with its own error.
     */
    void onAPAdRewardVideoPresentFail(APAdRewardVideo rewardVideo, APAdError error);

    void onAPAdRewardVideoClick(APAdRewardVideo rewardVideo);

    /**
     * Tells that the video played to its end. It is separate from onAPAdRewardVideoDismiss, which
     * tells that the ad closed.
     */
    void onAPAdRewardVideoDidPlayComplete(APAdRewardVideo rewardVideo);

    void onAPAdRewardVideoDismiss(APAdRewardVideo rewardVideo);
}
