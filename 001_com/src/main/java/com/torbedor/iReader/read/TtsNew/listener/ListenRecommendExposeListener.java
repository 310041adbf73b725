package com.torbedor.iReader.read.TtsNew.listener;

/** A recommended book of the listening page has come into view. */
public interface ListenRecommendExposeListener {
    /**
     * Called when a recommended item shows on screen.
     */
    void onExpose();
}
