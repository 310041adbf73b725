/*
 * Holds SDK build metadata as mutable statics (version, build time and target environment), plus a
 * constant DEBUG flag.
 */
package com.dorbetor.store;

public class SdkInfo {
    public static String version = "2.6.1";
    public static String buildTime = "2024-09-26 15:17";
    /**
     * Defaults to ONLINE and is not final, so code can switch it between TEST and ONLINE at
     * runtime.
     */
    public static Environment2 environment = Environment2.ONLINE;

    public static enum Environment2 {
        TEST,
        ONLINE
    }

    public static final boolean DEBUG = false;
}
