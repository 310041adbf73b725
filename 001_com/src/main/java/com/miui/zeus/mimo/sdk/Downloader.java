package com.miui.zeus.mimo.sdk;

/** A download that can be paused, resumed and cancelled. */
public interface Downloader {
    void pause();

    void resume();

    /**
     * Whether pause or resume still act after cancel is left to the implementer.
     */
    void cancel();
}
