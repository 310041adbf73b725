package com.torbedor.iReader.tools;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that runs {@link #onAction(View)} and stays locked for the given number of
 * milliseconds afterwards: clicks that come while locked are dropped.
 */
public abstract class UnlockActionListener implements View.OnClickListener {

    private final int unlockDelay;

    private long lastActionTime = -1;

    public UnlockActionListener(int unlockDelay) {
        this.unlockDelay = unlockDelay;
    }

    @Override
    public final void onClick(View v) {
        // uptimeMillis is not moved by changes to the wall clock.
        long now = SystemClock.uptimeMillis();
        // With a delay of 500, after an action at 1000, a click at 1400 is dropped and one at 1500
        // runs. Dropped clicks do not extend the lock. A value of -1 means no action yet.
        if (lastActionTime >= 0 && now - lastActionTime < unlockDelay) {
            return;
        }
        lastActionTime = now;
        onAction(v);
    }

    public abstract void onAction(View v);
}
