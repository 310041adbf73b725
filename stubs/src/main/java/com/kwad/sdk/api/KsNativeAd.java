// Stand-in for the Kuaishou (KS) ad SDK (not served by a registry): a native ad. None is ever loaded here; the
// defaults only spare implementers from writing members they do not use.
package com.kwad.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.List;

public interface KsNativeAd {
    default String getAdDescription() {
        return null;
    }

    default String getActionDescription() {
        return null;
    }

    default String getAppName() {
        return null;
    }

    default String getProductName() {
        return null;
    }

    default String getAppIconUrl() {
        return null;
    }

    default String getAppVersion() {
        return null;
    }

    default long getAppPackageSize() {
        return 0;
    }

    default String getAppPrivacyUrl() {
        return null;
    }

    default String getPermissionInfoUrl() {
        return null;
    }

    default String getIntroductionInfoUrl() {
        return null;
    }

    default String getCorporationName() {
        return null;
    }

    default int getInteractionType() {
        return 0;
    }

    default int getMaterialType() {
        return 0;
    }

    default List<KsImage> getImageList() {
        return null;
    }

    default KsImage getVideoCoverImage() {
        return null;
    }

    default int getVideoDuration() {
        return 0;
    }

    default int getVideoWidth() {
        return 0;
    }

    default int getVideoHeight() {
        return 0;
    }

    default int getECPM() {
        return 0;
    }

    default void setBidEcpm(int ecpm) {
    }

    default void reportAdExposureFailed(int type, AdExposureFailedReason reason) {
    }

    default View getVideoView(Context context, KsAdVideoPlayConfig config) {
        return null;
    }

    default void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
    }

    default void setDownloadListener(KsAppDownloadListener listener) {
    }

    default void setVideoPlayListener(VideoPlayListener listener) {
    }

    interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    interface VideoPlayListener {
        void onVideoPlayReady();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayComplete();

        void onVideoPlayError(int errorCode, int extraCode);
    }
}
