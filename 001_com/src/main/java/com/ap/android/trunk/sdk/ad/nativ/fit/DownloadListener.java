package com.ap.android.trunk.sdk.ad.nativ.fit;

/**
 * The download of a native ad's app: the click that goes to the download (the ad then holds its
 * package and URL), pause, resume, failure and completion.
 */
public interface DownloadListener {
    /**
     * Gets the ad itself. The other events get only the package name and URL.
     */
    void onGotoDownload(APNativeBase ad);

    void onDownloadPause(String pkgName, String url, double progress);

    void onDownloadResume(String pkgName, String url, double progress);

    void onDownloadFailed(String pkgName, String url);

    void onDownloadComplete(String pkgName, String url);
}
