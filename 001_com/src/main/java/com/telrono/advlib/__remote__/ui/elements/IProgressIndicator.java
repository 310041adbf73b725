package com.telrono.advlib.__remote__.ui.elements;

/**
 * Shows the progress of an ad's download.
 */
public interface IProgressIndicator {
    /**
     * Follows a download's course: ready, running, paused or failed, downloaded, installed.
     */
    enum ProgressIndicatorState {
        Ready, Downloading, Pause, Failed, Finished, Installed
    }

    /** progress runs 0..100. */
    void setProgress(float progress);

    /**
     * Sets both together so the shown text matches the new state.
     */
    void setProgressAndState(ProgressIndicatorState state, float progress);
}
