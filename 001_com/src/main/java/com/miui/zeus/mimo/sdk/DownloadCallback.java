package com.miui.zeus.mimo.sdk;

import androidx.annotation.NonNull;

/** Told how the download of a cache key ended. */
public interface DownloadCallback {
    void onSuccess(String key, @NonNull LoadRequest request, long startTime);

    /**
     * request and error are marked non-null; key carries no such mark.
     */
    void onFailure(String key, @NonNull LoadRequest request, long startTime, @NonNull LoadError error);
}
