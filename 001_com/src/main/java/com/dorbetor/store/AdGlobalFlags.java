package com.dorbetor.store;

/**
 * SDK-wide state: the start-up answer once it came, and the SDK mode (1 skips the material
 * checks).
 */
public final class AdGlobalFlags {
    /**
     * Null until the start-up answer is set.
     */
    public static volatile InitResponse initResponse;
    public static volatile int sdkMode;
    public static volatile boolean initSuccess;

    private AdGlobalFlags() {
    }

    public static void onInitSuccess() {
        initSuccess = true;
        AdLog.log("AdGlobalFlags", "init success");
    }
}
