/*
 * Gives the download code one process-wide entry point for registering listeners by URL and
 * broadcasting download events, passing each call to a single DownloadListenerRegistry.
 */
package com.galtedor.adsdk.download;

import androidx.annotation.NonNull;

import com.galtedor.adsdk.base.AdDownloadInfo;

public class DownloadEventDispatcher {

    /**
     * Shared by every caller through the singleton, so a listener added here hears events from any
     * notify method on the same URL.
     */
    private DownloadListenerRegistry core = new DownloadListenerRegistry();

    /**
     * The holder class is loaded only on the first getInstance call, and class initialization
     * makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final DownloadEventDispatcher instance = new DownloadEventDispatcher();
    }

    private DownloadEventDispatcher() {

    }

    public static DownloadEventDispatcher getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Each method tells the listeners of url about the event it is named after.
     */
    public void notifyDownloadFinished(String url){
        core.dispatchDownloadFinished(url);
    }

    public void notifyClickDownload(String url,int notifyId) {
        core.dispatchClickDownload(url,notifyId);
    }

    public void addListener(String url, @NonNull MhIDownloadListener listener) {
        // The listener must be non-null; removeListener with the same URL and listener detaches
        // it.
        core.addListener(url,listener);
    }

    public void notifyCancel(String url, String packageName) {
        core.dispatchDownloadCancel(url,packageName);
    }

    public void notifyHasBeenDownloadFinish(String url,String packageName,int notifyId,AdDownloadInfo downloadInfo) {
        core.dispatchHasBeenDownloadFinish(url, packageName, notifyId, downloadInfo);
    }

    public void notifyStop(String url) {
        // A stop carries no package name, so an empty string is passed for it.
        core.dispatchDownloadStop(url, "");
    }

    public void notifyProgress(String url, int percent) {
        core.dispatchProgressUpdate(url,percent);
    }

    public void removeListener(String url, @NonNull MhIDownloadListener listener) {
        core.removeListener(url,listener);
    }

    /**
     * Called once a package is installed.
     */
    public void notifyInstalled(String url, String packageName) {
        core.dispatchDownloadInstalled(url,packageName);
    }

    public void notifyDownloadTrace(String url, String packageName,int notifyId, AdDownloadInfo info) {
        core.dispatchDownloadTrace(url, packageName, notifyId, info);
    }

    public void notifyDownloadStart(String url, String packageName) {
        core.dispatchDownloadStart(url,packageName);
    }
}
