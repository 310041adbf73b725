package com.miui.zeus.mimo.sdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.DownloadListener;

/**
 * Hears the app store's broadcasts about one app download (the download key is the app's
 * package) and passes its progress, status and install result to the listener. Broadcasts about
 * other packages are ignored.
 */
public class MarketDownloadBroadcastReceiver extends BroadcastReceiver {
    public static final String EXTRA_PACKAGE = "packageName";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_ERROR = "errorCode";
    /**
     * Status values of the store: downloading, failed, installing, installed, install failed.
     */
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_INSTALLING = 3;
    public static final int STATUS_INSTALLED = 4;
    public static final int STATUS_INSTALL_FAILED = 5;

    private final String downloadKey;
    private DownloadListener listener;

    public MarketDownloadBroadcastReceiver(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadListener l = listener;
        if (l == null || intent == null || !TextUtils.equals(downloadKey, intent.getStringExtra(EXTRA_PACKAGE))) {
            return;
        }
        int status = intent.getIntExtra(EXTRA_STATUS, 0);
        switch (status) {
            case STATUS_DOWNLOADING:
                l.onProgressCode(null, intent.getIntExtra(EXTRA_PROGRESS, 0));
                break;
            case STATUS_FAILED:
                l.onFailedWithReason(null, String.valueOf(intent.getIntExtra(EXTRA_ERROR, 0)));
                break;
            case STATUS_INSTALLING:
                l.onInstallStart();
                break;
            case STATUS_INSTALLED:
                l.onInstallSuccess();
                break;
            case STATUS_INSTALL_FAILED:
                l.onInstallFailed(intent.getIntExtra(EXTRA_ERROR, 0));
                break;
            default:
                l.onStatusCode(null, status);
                break;
        }
    }
}
