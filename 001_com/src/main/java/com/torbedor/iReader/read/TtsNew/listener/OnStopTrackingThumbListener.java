package com.torbedor.iReader.read.TtsNew.listener;

/** The player's progress bar was let go at a new place. */
public interface OnStopTrackingThumbListener {
    /**
     * progress is where the thumb was let go; curPlayDuration the matching play time.
     */
    void onStopTrackingThumb(float progress, int curPlayDuration);

    /** True while a user action must not be taken (e.g. a dialog is up). */
    boolean isNeedInterruptUserAction();
}
