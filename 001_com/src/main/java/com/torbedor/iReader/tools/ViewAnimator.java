package com.torbedor.iReader.tools;

import android.view.View;

/**
 * A short animation played on one view.
 */
public interface ViewAnimator {

    void setView(View view);

    void setDuration(long durationMs);

    void start();

    /**
     * In ViewAnimatorImpl this also puts the view back at scale 1.
     */
    void cancel();
}
