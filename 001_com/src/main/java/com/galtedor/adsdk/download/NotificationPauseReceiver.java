/*
 * Handles a pause action from a download notification: it reads the notification id, URL and file
 * name from the intent extras and queues a PauseTask on the shared work executor, so the install
 * check runs off the broadcast thread. A missing or empty URL is ignored, and a missing id becomes
 * -1.
 */
package com.galtedor.adsdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.executor.ExecutorHub;

public class NotificationPauseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notifyId = intent.getIntExtra("download_notify_id", -1);
        String url = intent.getStringExtra("download_url");
        String fileName = intent.getStringExtra("download_notify_file_name");
        LogUtil.debug("MhDownload", "----NotificationListener---url---" + url);
        if (!TextUtils.isEmpty(url)) {
            ExecutorHub.getWorkExecutor().execute(
                    new PauseTask(this, context, fileName, url, notifyId)
            );
        }
    }

}
