package com.ap.android.trunk.sdk.core.utils;

import androidx.annotation.Keep;

/**
 * What the app hands to {@code APCore.init}: released once, when the first config fetch has
 * ended, whether it succeeded or failed.
 */
@Keep
public interface ReleasableCallback {
    /**
     * Runs after the fetch either way and receives no result.
     */
    void release();
}
