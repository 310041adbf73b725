package com.ap.android.trunk.sdk.ad.utils;

import android.os.Handler;
import android.os.Looper;

import com.ap.android.trunk.sdk.core.utils.AppLifecycleTracker;

/**
 * Tells whether a deep link jump left the app: started right after the link is opened, it
 * reports success if the app goes to the background within {@link #WAIT_MS}, failure otherwise.
 * Each helper reports once.
 */
public class JumpHelper {
    private static final long WAIT_MS = 2000;

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Unique per instance; the same key registers and later unregisters this helper's monitor.
     */
    private final String name = "JumpHelper@" + Integer.toHexString(System.identityHashCode(this));
    /**
     * Set by whichever of background or timeout comes first, so the other one is ignored.
     */
    private boolean done;

    /**
     * Call right after opening the link: going to the background within 2000 ms reports success,
     * otherwise failure.
     */
    public void start(final Callback callback) {
        AppLifecycleTracker.registerAppRunningStateMonitor(name, new AppLifecycleTracker.AppRunningStateMonitor() {
            @Override
            public void onBackground() {
                finish(callback, true);
            }

            @Override
            public void onForeground() {
            }
        });
        // The timeout is never removed; after a success it finds done set and does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(callback, false);
            }
        }, WAIT_MS);
    }

    /**
     * The monitor is removed on a later loop, since the tracker may be walking its monitors now.
     */
    private void finish(final Callback callback, final boolean success) {
        if (done) {
            return;
        }
        done = true;
        // The callback always runs on the main looper, one loop after the event that ended the
        // wait.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppLifecycleTracker.unregisterAppRunningStateMonitor(name);
                if (callback != null) {
                    if (success) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        });
    }
}
