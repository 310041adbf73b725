package com.ap.android.trunk.sdk.ad.api;

import java.util.List;

/**
 * Events of one API ad, from its request through its material, landing page, deep link,
 * download and install, to its video and close. The platform native that requested the ad
 * implements it; the events a native has no use for have empty defaults.
 */
public interface AdListener {
    void onAdReceived(APIBaseAD apiAd);

    /**
     * The request failed or came back without an ad.
     */
    void onNoFill();

    void onImageLoaded(APIBaseAD apiAd);

    void onImageLoadFailed(APIBaseAD apiAd);

    void onSecondaryImageLoaded(APIBaseAD apiAd);

    void onRenderFailed();

    void onVideoLoaded(APIBaseAD apiAd);

    void onVideoLoadFailed();

    /**
     * APIAD calls this on every click when a listener is set, before any deep link, download or
     * landing page is opened.
     */
    void onClick();

    void onLandingPresent(String adId, List<String> urls);

    void onLandingDismiss(String adId, List<String> urls);

    /**
     * Takes the ad key, while the other events take an ad id.
     */
    void onDeeplinkConfirm(String adKey);

    default void onDeeplinkSuccess(String adId) {
    }

    default void onDeeplinkFailed(String adId) {
    }

    default void onAppOpened(String adId) {
    }

    void onGotoDownload(String adId, String apkName);

    void onDownloadStart(String adId, String apkName);

    /**
     * percent is the progress when the download paused or resumed.
     */
    void onDownloadPause(String adId, String apkName, double percent);

    void onDownloadResume(String adId, String apkName, double percent);

    void onDownloadFailed(String adId, String apkName);

    void onDownloadComplete(String adId, String apkName);

    void onInstallComplete(String adId, String apkName);

    void onVideoStart();

    void onVideoComplete();

    default void onSkip() {
    }

    default void onDismiss() {
    }

    void onClose();

    /**
     * The downloaded file is in place; the completion itself is told by onDownloadComplete.
     */
    default void onDownloadFinish(String filePath, String packages) {
    }

    default void onDownloadStatus(String url, String status) {
    }

    /**
     * The user declined the download the SDK asked to confirm.
     */
    default void onDownloadCancel() {
    }

    default void onApkEvent(String apk) {
    }

    default void onResumeEvent(String resumeInfo) {
    }

    default void onPackageEvent(String pkg) {
    }
}
