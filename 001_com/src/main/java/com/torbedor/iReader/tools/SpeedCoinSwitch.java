package com.torbedor.iReader.tools;

/**
 * Whether the reader plays the coin animation when a book has opened. On unless turned off.
 */
public class SpeedCoinSwitch {

    /**
     * Volatile, so a read from any thread sees the latest value without a lock.
     */
    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }
}
