package com.ap.android.trunk.sdk.core.utils;

import com.ap.android.trunk.sdk.core.APCore;

/**
 * Starts the utilities that run for the whole process once the SDK is initialised: the tracking
 * of the app's foreground and background state. Starting twice starts them once.
 */
public final class SdkTaskRunner {
    private static final SdkTaskRunner INSTANCE = new SdkTaskRunner();

    private boolean started;

    private SdkTaskRunner() {
    }

    public static SdkTaskRunner getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized with the flag, so concurrent calls start tracking only once.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        // Set before tracking starts. If tracking throws, later calls do not retry.
        started = true;
        AppLifecycleTracker.track(APCore.getContext());
    }
}
