package com.dorvadex.ddRead.monitor;

import android.view.View;

/**
 * Sends the monitoring URLs of an ad that was seen. It is ready once {@link #setReady} was called
 * (the monitoring settings arrived); until then callers keep their URLs for a later try.
 */
public final class ReportHelper {

    /** The URL belongs to a show. */
    public static final int TYPE_SHOW = 0;
    /** The URL belongs to a click. */
    public static final int TYPE_CLICK = 1;

    private static volatile boolean ready;

    private ReportHelper() {
    }

    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void report(String url, View view) {
        report(url, view, TYPE_SHOW);
    }

    /** The view is the ad the URL belongs to; the ping goes out once the helper is ready. */
    public static void report(String url, View view, int type) {
        if (!ready) {
            return;
        }
        UtsHandler.ping(url);
    }
}
