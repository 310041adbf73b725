package com.galtedor.adsdk.download;

import androidx.annotation.NonNull;

import com.galtedor.adsdk.base.AdDownloadInfo;

public class DownloadManager2 {

    private DownloadListenerRegistry core = new DownloadListenerRegistry();

    private static class SingletonHolder {
        private static final DownloadManager2 instance = new DownloadManager2();
    }

    private DownloadManager2() {

    }

    public static DownloadManager2 getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Method names do not match the dispatched events: this one dispatches download-finished, and
     * the other wrappers below are mapped the same loose way, so check the dispatch call, not the
     * name.
     */
    public void cancelDownload(String url){
        core.dispatchDownloadFinished(url);
    }

    public void cancelById(String url,int notifyId) {
        core.dispatchClickDownload(url,notifyId);
    }

    public void addListener(String url, @NonNull MhIDownloadListener listener) {
        core.addListener(url,listener);
    }

    public void startDownload(String url, String packageName) {
        // Despite the name, this dispatches the cancel event.
        core.dispatchDownloadCancel(url,packageName);
    }

    public void startTask(String url,String packageName,int notifyId,AdDownloadInfo downloadInfo) {
        core.dispatchHasBeenDownloadFinish(url, packageName, notifyId, downloadInfo);
    }

    public void clearTask(String url) {
        core.dispatchDownloadStop(url, "");
    }

    public void pauseById(String url, int notifyId) {
        core.dispatchProgressUpdate(url,notifyId);
    }

    public void removeListener(String url, @NonNull MhIDownloadListener listener) {
        core.removeListener(url,listener);
    }

    /**
     * Called once a package is installed; it dispatches the installed event.
     */
    public void resumeTask(String url, String packageName) {
        core.dispatchDownloadInstalled(url,packageName);
    }

    public void resumeTaskWithTrace(String url, String packageName,int notifyId, AdDownloadInfo info) {
        core.dispatchDownloadTrace(url, packageName, notifyId, info);
    }

    /**
     * Dispatches the download-start event.
     */
    public void updateTask(String url, String packageName) {
        core.dispatchDownloadStart(url,packageName);
    }
}
