/*
 * Runs on the work executor for NotificationReceiver. It asks ApkInstaller whether the named file
 * is already installed. If it is not, it posts a NotifyResumeTask through DownloadManager so the
 * download task is updated. If it is, it only logs. Any exception is printed and dropped.
 */
package com.galtedor.adsdk.download;

import android.content.Context;

import com.galtedor.adsdk.comm.ApkInstaller;
import com.galtedor.adsdk.comm.LogUtil;

class NotifyTask implements Runnable {

    final NotificationReceiver receiver;

    final Context context;
    final String fileName;
    final String url;
    final int notifyId;

    NotifyTask(NotificationReceiver receiver, Context context, String fileName, String url, int notifyId) {
        this.receiver = receiver;
        this.context = context;
        this.fileName = fileName;
        this.url = url;
        this.notifyId = notifyId;
    }

    @Override
    public void run() {
        try {
            boolean installed = ApkInstaller.isInstalled(context, fileName);
            if (!installed) {
                DownloadManager.getInstance().postToMainThread(new NotifyResumeTask(this));
            } else {
                LogUtil.info("MhDownload", "----installed not need handle---url---" + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
