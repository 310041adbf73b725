/*
 * Relays each download event to the base DownloadCallback, then mirrors the download's state on
 * the downloader's button through downloadButtonRef. Failure and pause set fixed Chinese labels,
 * resume and pause append the percentage, and updates pass progress to the button itself. On
 * completion it also writes into the shared clickParams map that the caller passed in.
 */
package com.evvolin.ssp.ad;

import com.evvolin.ssp.ad.core.download.DownloadTask;
import com.evvolin.ssp.ad.statusbar.AdLogger;
import com.evvolin.ssp.ad.core.view.DownloadButton;
import com.evvolin.ssp.open.AdError;

import java.util.HashMap;

class DownloadButtonCallback extends NativeAdDownloader.DownloadCallback {
    final HashMap clickParams;
    final NativeAdDownloader downloader;

    /**
     * The base callback receives params, index and task, while clickParams is kept here for the
     * completion flag.
     */
    DownloadButtonCallback(NativeAdDownloader nativeAdDownloader, HashMap params, int index, DownloadTask task, HashMap clickParams) {
        // DownloadCallback is an inner class of NativeAdDownloader
        nativeAdDownloader.super(params, index, task);
        this.downloader = nativeAdDownloader;
        this.clickParams = clickParams;
    }

    @Override
    public void onComplete(int id, String path) {
        // The base handler runs first, so the button relabel follows its bookkeeping.
        super.onComplete(id, path);
        this.downloader.downloadButtonRef.get().setText("立即安装");
        try {
            // once installed, further clicks skip the confirmation step
            if (!this.clickParams.containsKey("__NO_CLICK_CONFIRM_KEY__")) {
                this.clickParams.put("__NO_CLICK_CONFIRM_KEY__", "TRUE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int id, AdError error, String msg) {
        super.onFail(id, error, msg);
        this.downloader.downloadButtonRef.get().setText("重新下载");
    }

    @Override
    public void onPause(int id, int progress) {
        super.onPause(id, progress);
        // With progress 40, this shows "继续下载40%", meaning continue downloading at 40 percent.
        this.downloader.downloadButtonRef.get().setText("继续下载" + progress + "%");
    }

    @Override
    public void onResume(int id, int progress) {
        super.onResume(id, progress);
        this.downloader.downloadButtonRef.get().setText("下载中" + progress + "%");
    }

    @Override
    public void onStart(int id) {
        super.onStart(id);
    }

    @Override
    public void onUpdate(int id, int progress) {
        super.onUpdate(id, progress);
        AdLogger.i("onUpdate " + progress);
        // Progress goes to the button's update method rather than to a text label.
        this.downloader.downloadButtonRef.get().update(progress);
    }
}
