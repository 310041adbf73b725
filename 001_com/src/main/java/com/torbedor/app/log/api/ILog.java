package com.torbedor.app.log.api;

import com.torbedor.utils.LOG;

/**
 * The modules' log, under com.torbedor.utils.LOG.
 */
public class ILog {

    /**
     * Static pass-throughs only; there is no warning or verbose level here.
     */
    public static void d(String tag, String msg) {
        LOG.D(tag, msg);
    }

    public static void i(String tag, String msg) {
        LOG.I(tag, msg);
    }

    public static void e(String tag, String msg) {
        LOG.E(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        LOG.E(tag, msg, tr);
    }
}
