/*
 * Posted by PauseTask; it has DownloadManager update the task for the stored URL and notification
 * id.
 */
package com.galtedor.adsdk.download;

class ResumeTask implements Runnable {

    final PauseTask pauseTask;

    ResumeTask(PauseTask pauseTask) {
        this.pauseTask = pauseTask;
    }

    @Override
    public void run() {
        DownloadManager.getInstance().updateTaskDetail(pauseTask.url, pauseTask.notifyId, true, true);
    }

}
