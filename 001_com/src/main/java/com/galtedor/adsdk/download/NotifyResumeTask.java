/*
 * Posted by NotifyTask through postToMainThread; it has DownloadManager update the task for that
 * URL and notification id.
 */
package com.galtedor.adsdk.download;

class NotifyResumeTask implements Runnable {

    final NotifyTask notifyTask;

    NotifyResumeTask(NotifyTask notifyTask) {
        this.notifyTask = notifyTask;
    }

    @Override
    public void run() {
        DownloadManager.getInstance().updateTaskDetail(notifyTask.url, notifyTask.notifyId, true, true);
    }

}
