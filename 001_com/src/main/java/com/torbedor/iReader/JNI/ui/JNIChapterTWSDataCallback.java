package com.torbedor.iReader.JNI.ui;

/**
 * Gives the engine the text-word-setting (TWS) data of a chapter paragraph.
 */
public interface JNIChapterTWSDataCallback {
    /**
     * Asked per paragraph, so all three ids together name the data wanted.
     */
    byte[] onLoadTWSData(long bookId, long chapterId, long paragraphId);
}
