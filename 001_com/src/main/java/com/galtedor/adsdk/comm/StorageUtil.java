package com.galtedor.adsdk.comm;

/** Log of the video cache's file work; it goes to {@link LogUtil}. */
public final class StorageUtil {
    private StorageUtil() {
    }

    /**
     * Everything goes through LogUtil, so these stay quiet unless LogUtil.enabled is set.
     */
    public static void info(String tag, String msg) {
        LogUtil.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogUtil.error(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable e) {
        LogUtil.error(tag, msg, e);
    }
}
