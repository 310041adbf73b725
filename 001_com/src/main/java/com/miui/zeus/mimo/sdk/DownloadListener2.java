package com.miui.zeus.mimo.sdk;

/** Told how an app ad's download and install go. */
public interface DownloadListener2 {
    void onPrepared(DownloadTask2 downloadTask);

    void onReady(DownloadTask2 downloadTask);

    /**
     * This interface sets no range or unit for progress.
     */
    void onProgressCode(DownloadTask2 downloadTask, int progress);

    void onFailedWithReason(DownloadTask2 downloadTask, String reason);

    void onStatusCode(DownloadTask2 downloadTask, int status);

    void onMessage(String message);

    void onInstallStart();

    void onInstallSuccess();

    /**
     * The values of code are not defined here.
     */
    void onInstallFailed(int code);

    void onEvent();
}
