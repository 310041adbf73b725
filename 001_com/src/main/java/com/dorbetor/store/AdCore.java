package com.dorbetor.store;

import android.os.SystemClock;

/**
 * The ad object a request shows. It carries the slot's countdown: the seconds (stored per slot id)
 * the ad runs before it may be skipped or closed.
 */
public abstract class AdCore {
    protected int countDownSeconds;
    protected long countDownStart;

    public void startCountDown(int seconds) {
        // Negative seconds become 0.
        countDownSeconds = Math.max(0, seconds);
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
        countDownStart = SystemClock.elapsedRealtime();
    }
}
