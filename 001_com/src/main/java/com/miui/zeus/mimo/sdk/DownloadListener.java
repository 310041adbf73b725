package com.miui.zeus.mimo.sdk;

/** Told how an app ad's download and install go. */
public interface DownloadListener {
    void onPrepared(DownloadTask downloadTask);

    void onReady(DownloadTask downloadTask);

    void onProgressCode(DownloadTask downloadTask, int progress);

    void onFailedWithReason(DownloadTask downloadTask, String reason);

    void onStatusCode(DownloadTask downloadTask, int status);

    void onMessage(String message);

    void onInstallStart();

    void onInstallSuccess();

    void onInstallFailed(int code);

    void onEvent();
}
