package com.galtedor.adsdk.comm;

import android.os.SystemClock;

/** Lets one click (or shake) through per interval; those that come sooner are flagged. */
public class FastClickGuard {
    private static final long DEFAULT_INTERVAL_MS = 1000;
    private final long intervalMs;
    private long lastTime;

    public FastClickGuard() {
        this(DEFAULT_INTERVAL_MS);
    }

    public FastClickGuard(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    /** True when the last accepted click was less than the interval ago; otherwise this one counts. */
    public synchronized boolean isFastClick() {
        // elapsedRealtime does not jump when the user changes the clock, so the interval can't be
        // skipped or stretched that way.
        long now = SystemClock.elapsedRealtime();
        // A 0 means nothing was accepted yet. Flagged clicks don't restart the interval: with 1000
        // ms, clicks at 0, 600 and 1100 let 0 and 1100 through.
        if (lastTime != 0 && now - lastTime < intervalMs) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
