package com.miui.zeus.mimo.sdk;

import androidx.annotation.NonNull;

/**
 * Fetches a cache key's resource into a path and reports the outcome to the cache's callback.
 * Subclasses do the download and call reportSuccess or reportFailure.
 */
public abstract class Reporter {
    private DownloadCallback callback;

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /** Starts loading the resource at key (its address) into filePath. */
    public void reportStart(String key, String filePath, @NonNull LoadRequest request) {
        // Only starts the work; the callback hears the outcome later through reportSuccess or
        // reportFailure.
        download(key, filePath, request);
    }

    public abstract void download(String url, String filePath, @NonNull LoadRequest request);

    /**
     * With no callback set, the outcome is dropped. startTime is passed on unchanged.
     */
    protected void reportSuccess(String url, @NonNull LoadRequest request, long startTime) {
        if (callback != null) {
            callback.onSuccess(url, request, startTime);
        }
    }

    protected void reportFailure(String url, @NonNull LoadRequest request, long startTime, LoadError error) {
        if (callback != null) {
            callback.onFailure(url, request, startTime, error);
        }
    }
}
