package com.ap.android.trunk.sdk.core.utils;

/**
 * Follows a file download: its start, progress (bytes so far, total, percent) and end.
 */
public interface FileLoadListener {
    void onStsrt();

    /**
     * Byte counts are ints, so sizes above Integer.MAX_VALUE do not fit.
     */
    void onProgress(int soFarBytes, int totalBytes, int percent);

    void onFinished();

    void onFailed();
}
