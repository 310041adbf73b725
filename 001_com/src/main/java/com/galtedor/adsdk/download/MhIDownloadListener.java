/*
 * Callback contract for download and install events; each method matches one event that
 * DownloadEventDispatcher sends to listeners registered for a URL.
 */
package com.galtedor.adsdk.download;

import androidx.annotation.Keep;

import com.galtedor.adsdk.base.AdDownloadInfo;

@Keep
public interface MhIDownloadListener {

    void onDownloadStart(String url, String packageName);//启动下载开始

    void onDownloadFinished(String url, String packageName);//下载完成

    void onProgressUpdate(String url, String packageName, int percent);//进度

    void onCancel(String url, String packageName);//取消

    void onInstalled(String url, String packageName);//已安装

    void onDownloadTrace(String url,String packageName,int notifyId,AdDownloadInfo downloadInfo);

    /**
     * DownloadEventDispatcher.notifyStop passes an empty string as the package name.
     */
    void onStop(String url, String packageName);

    void onHasBeenDownloadFinish(String url,String packageName,int notifyId,AdDownloadInfo downloadInfo);//已下载完成

    /**
     * Gets only the URL and notification id.
     */
    void onClickDownload(String url,int notifyId);
}
