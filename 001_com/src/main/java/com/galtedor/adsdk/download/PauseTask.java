/*
 * Runs on the work executor for NotificationPauseReceiver and checks through ApkInstaller whether
 * the file named in the intent is installed. If it is not installed, a ResumeTask is posted
 * through DownloadManager.postToMainThread to update the task. If it is installed, nothing changes
 * beyond a log line. Exceptions are printed and dropped.
 */
package com.galtedor.adsdk.download;

import android.content.Context;

import com.galtedor.adsdk.comm.ApkInstaller;
import com.galtedor.adsdk.comm.LogUtil;

class PauseTask implements Runnable {

    final NotificationPauseReceiver receiver;

    final Context context;
    final String fileName;
    final String url;
    final int notifyId;

    PauseTask(NotificationPauseReceiver receiver, Context context, String fileName, String url, int notifyId) {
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
                DownloadManager.getInstance().postToMainThread(new ResumeTask(this));
            } else {
                LogUtil.info("MhDownload", "----installed not need handle---url---" + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
