// Stand-in for the Kuaishou (KS) ad SDK (not served by a registry): an interstitial ad. None is ever loaded here.
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;

public interface KsInterstitialAd {
    default int getECPM() {
        return 0;
    }

    default void setBidEcpm(int ecpm) {
    }

    default void reportAdExposureFailed(int type, AdExposureFailedReason reason) {
    }

    default void setAdInteractionListener(AdInteractionListener listener) {
    }

    default void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
    }

    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedAd();
    }
}
