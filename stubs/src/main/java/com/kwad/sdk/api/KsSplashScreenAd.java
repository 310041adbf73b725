// Stand-in for the Kuaishou (KS) ad SDK (not served by a registry): a splash ad. None is ever loaded here.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.model.AdExposureFailedReason;

public interface KsSplashScreenAd {
    default int getECPM() {
        return 0;
    }

    default void setBidEcpm(int ecpm) {
    }

    default void reportAdExposureFailed(int type, AdExposureFailedReason reason) {
    }

    default View getView(Context context, SplashScreenAdInteractionListener listener) {
        return null;
    }

    interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();

        default void onDownloadTipsDialogShow() {
        }

        default void onDownloadTipsDialogDismiss() {
        }

        default void onDownloadTipsDialogCancel() {
        }
    }
}
