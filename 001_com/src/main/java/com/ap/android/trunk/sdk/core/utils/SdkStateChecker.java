package com.ap.android.trunk.sdk.core.utils;

import com.ap.android.trunk.sdk.core.config.Config;

/**
 * Whether the SDK may serve ads on this device.
 */
public final class SdkStateChecker {
    private SdkStateChecker() {
    }

    /**
     * True when the build blocks this device ({@link Config#BLOCK_SPECIFIC_DEVICE}).
     */
    public static boolean isSdkDisabled() {
        // A build constant, so the answer never changes during a run.
        return Config.BLOCK_SPECIFIC_DEVICE;
    }
}
