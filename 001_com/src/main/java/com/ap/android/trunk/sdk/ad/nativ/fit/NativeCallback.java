package com.ap.android.trunk.sdk.ad.nativ.fit;

import java.util.List;

/**
 * What a platform native tells its host: exposure, click and close, the landing page, deep
 * links, the opened app, install and the raw apk, package and resume events of its ad.
 */
public interface NativeCallback {
    /**
     * ApiNativeBridge sends both onAdShow and onNativeExposed to its host's onExposed. A native
     * firing both reaches it twice.
     */
    void onAdShow(APNativeBase ad);

    void onNativeExposed(APNativeBase ad);

    void onClick(APNativeBase ad);

    void onClose();

    void onLandingPresent(String url, List<String> adUrls);

    void onLandingDismiss(String url, List<String> adUrls);

    void onDeepLinkConfirmed(APNativeBase ad);

    void onNativeDeeplinkSuccess(String adId);

    void onNativeDeeplinkFailed(String adId);

    void onNativeAppOpened(String adId);

    void onInstallStart(String pkgName, String url);

    void onInstallComplete(String pkgName, String url);

    void onApkEvent(String apk);

    void onPackageEvent(String pkg);

    void onResumeEvent(String resumeInfo);
}
