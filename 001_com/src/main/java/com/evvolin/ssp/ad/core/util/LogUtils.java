package com.evvolin.ssp.ad.core.util;

import com.evvolin.ssp.ad.statusbar.AdLogger;

/** Log calls of the SDK core; they go to {@link AdLogger}. */
public final class LogUtils {
    private LogUtils() {
    }

    /**
     * Forwards the message as is; it shows only while AdLogger.debug is on.
     */
    public static void dNoClassName(String msg) {
        AdLogger.dNoClassName(msg);
    }
}
