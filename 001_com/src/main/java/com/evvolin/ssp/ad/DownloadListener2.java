package com.evvolin.ssp.ad;

import com.evvolin.ssp.ad.core.download.DownloadTask;
import com.evvolin.ssp.ad.statusbar.AdLogger;
import com.evvolin.ssp.ad.core.view.DownloadButton;
import com.evvolin.ssp.open.AdError;

import java.util.HashMap;

/**
 * Download callback that mirrors each download event onto the downloader's button text, always
 * after the base callback has handled it.
 */
class DownloadListener2 extends NativeAdDownloader.DownloadCallback {
    final HashMap clickParams;
    final NativeAdDownloader downloader;

    DownloadListener2(NativeAdDownloader nativeAdDownloader, HashMap hashMap, int i, DownloadTask task, HashMap hashMap2) {
        // DownloadCallback is an inner class of NativeAdDownloader
        nativeAdDownloader.super(hashMap, i, task);
        this.downloader = nativeAdDownloader;
        this.clickParams = hashMap2;
    }

    @Override
    public void onComplete(int i, String str) {
        super.onComplete(i, str);
        ((DownloadButton) this.downloader.downloadButtonRef.get()).setText("立即安装");
        try {
            // once installed, further clicks skip the confirmation step
            if (!this.clickParams.containsKey("__NO_CLICK_CONFIRM_KEY__")) {
                // Put only when absent, so a value already set under this key is kept rather than
                // overwritten.
                this.clickParams.put("__NO_CLICK_CONFIRM_KEY__", "TRUE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int i, AdError adError, String str) {
        super.onFail(i, adError, str);
        ((DownloadButton) this.downloader.downloadButtonRef.get()).setText("重新下载");
    }

    @Override
    public void onPause(int i, int i2) {
        super.onPause(i, i2);
        ((DownloadButton) this.downloader.downloadButtonRef.get()).setText("继续下载" + i2 + "%");
    }

    @Override
    public void onResume(int i, int i2) {
        super.onResume(i, i2);
        ((DownloadButton) this.downloader.downloadButtonRef.get()).setText("下载中" + i2 + "%");
    }

    @Override
    public void onStart(int i) {
        super.onStart(i);
    }

    @Override
    public void onUpdate(int i, int i2) {
        super.onUpdate(i, i2);
        AdLogger.i("onUpdate " + i2);
        ((DownloadButton) this.downloader.downloadButtonRef.get()).update(i2);
    }
}
