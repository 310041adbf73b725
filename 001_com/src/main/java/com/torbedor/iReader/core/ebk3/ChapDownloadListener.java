package com.torbedor.iReader.core.ebk3;

/**
 * Follows a ChapDownload_Block: the download started, its chapter was appended to the book, or it
 * failed.
 */
public interface ChapDownloadListener {

    void onStart();

    /**
     * Called once the chapter has been appended to the book, not just fetched.
     */
    void onSuccess();

    void onFail();
}
