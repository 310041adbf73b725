/*
 * Handles a cancel action from a download notification: it reads the URL and notification id from
 * the intent extras and asks DownloadManager to cancel that task. A missing id arrives as -1, and
 * a missing or empty URL does nothing.
 */
package com.galtedor.adsdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtedor.adsdk.comm.LogUtil;

public class NotificationCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("download_url");
        int notifyId = intent.getIntExtra("download_notify_id",-1);
        LogUtil.debug("MhDownload", "----NotificationCancelListener---url---" + url);
        if (!TextUtils.isEmpty(url)){
            DownloadManager.getInstance().cancelDownloadTask(url,notifyId);
        }
    }

}
