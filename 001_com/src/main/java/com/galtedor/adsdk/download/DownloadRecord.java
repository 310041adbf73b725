/*
 * Bundles a download task with its ad info and the notifier listening to it, so the ad info and
 * listener can be looked up together; the task has no getter.
 */
package com.galtedor.adsdk.download;

import com.galtedor.okdownload.DownloadTask;

import com.galtedor.adsdk.base.DownloadInfo2;

public class DownloadRecord {
    private DownloadTask task;
    private DownloadInfo2 adInfo;
    private DownloadNotifier listener;

    public DownloadRecord(DownloadTask task, DownloadInfo2 adInfo, DownloadNotifier listener) {
        this.task = task;
        this.adInfo = adInfo;
        this.listener = listener;
    }

    public DownloadInfo2 getAdInfo() {
        return adInfo;
    }

    public DownloadNotifier getListener() {
        return listener;
    }
}
