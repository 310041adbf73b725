package com.torbedor.iReader.adThird;

/**
 * Sign-in through the short-video platform. Its SDK is not part of this build, so the option is
 * never offered.
 */
public final class TiktokHelper {

    private TiktokHelper() {
    }

    public static boolean isAvailable() {
        // A fixed false: no check of the device or the account is made.
        return false;
    }
}
