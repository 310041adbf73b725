package cn.evvitra.ad.inland.base.util;

import android.os.Handler;
import android.os.Looper;

/** The SDK's main-thread handler. */
public final class EvvitraHandlerUtils {
    /**
     * Posting to it runs the Runnable on the main thread, whichever thread posts.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private EvvitraHandlerUtils() {
    }

    public static Handler instant() {
        return MAIN;
    }
}
