// Stand-in for the Kuaishou (KS) ad SDK (not served by a registry): a rewarded video. None is ever loaded here.
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.Map;

public interface KsRewardVideoAd {
    default int getECPM() {
        return 0;
    }

    default void setBidEcpm(int ecpm) {
    }

    default void reportAdExposureFailed(int type, AdExposureFailedReason reason) {
    }

    default void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
    }

    default void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
    }

    interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoSkipToEnd(long playDuration);

        void onVideoPlayStart();

        void onRewardVerify();

        default void onRewardVerify(Map<String, Object> extraInfo) {
        }

        default void onRewardStepVerify(int taskType, int currentTaskStatus) {
        }

        default void onExtraRewardVerify(int extraRewardType) {
        }
    }
}
