// Stand-in for the Pangle (CSJ) ad SDK (not served by a registry): a full-screen video. None is ever loaded here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {
    default void showFullScreenVideoAd(Activity activity) {
    }

    default void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
    }

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
