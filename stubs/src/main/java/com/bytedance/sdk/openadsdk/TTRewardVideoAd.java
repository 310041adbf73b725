// Stand-in for the Pangle (CSJ) ad SDK (not served by a registry): a rewarded video. None is ever loaded here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public interface TTRewardVideoAd {
    default void showRewardVideoAd(Activity activity) {
    }

    default void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
    }

    default void setDownloadListener(TTAppDownloadListener listener) {
    }

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }
}
