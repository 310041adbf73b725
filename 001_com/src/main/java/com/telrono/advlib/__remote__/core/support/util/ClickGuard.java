package com.telrono.advlib.__remote__.core.support.util;

/**
 * Drops a click that comes too soon after the one before. Setting lastClickTime to 0 lets the next
 * click through.
 */
public final class ClickGuard {
    private static final long MIN_INTERVAL_MS = 800;

    public static volatile long lastClickTime;

    private ClickGuard() {
    }

    /** Whether this click comes too soon; a click let through is recorded. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Clicks within 800 ms are dropped and do not move lastClickTime. With taps every 300 ms,
        // one gets through about every 900 ms.
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
