package com.miui.zeus.mimo.sdk.utils;

/**
 * Settings the ad SDK was started with: debug logging (off unless switched on), the staging
 * server (never: the production address is used), and the SDK's version name.
 */
public final class MimoSdkInitHolder {
    private static final String VERSION_NAME = "1.0.0";
    /**
     * volatile, so a switch made on one thread is seen by readers on other threads.
     */
    private static volatile boolean debugOn = false;

    private MimoSdkInitHolder() {
    }

    public static boolean isDebugOn() {
        return debugOn;
    }

    public static void setDebugOnSetting(boolean on) {
        debugOn = on;
    }

    /**
     * Always false; nothing here can turn staging on.
     */
    public static boolean isStagingOn() {
        return false;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
