package com.ap.android.trunk.sdk.core.utils;

/**
 * Device facts read once per process.
 */
final class InfoCache {
    /**
     * volatile, so a value written by one thread is seen by all.
     */
    static volatile String deviceInfo;

    private InfoCache() {
    }
}
