package com.torbedor.iReader.JNI.util;

/**
 * Results of the native file scan: start, each book file found, end.
 */
public interface JNIScanDirCallback {
    /**
     * onFind calls come between onScanStart and onScanEnd. suffixType is the types entry paired
     * with the matched suffix.
     */
    void onScanStart();

    /** A file of one of the asked suffixes; py is the pinyin of its name. */
    void onFind(String dirname, String fileName, String py, int suffixType, long fileCreateTime, long fileSize);

    void onScanEnd();
}
