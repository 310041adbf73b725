package com.telrono.advlib.__remote__.framework.DownloadManUtils.handler;

import android.os.Handler;
import android.os.Looper;

/** The main-thread handler the download code posts its UI work to. */
public final class MainHandlerHolder {
    /**
     * One handler for the process, bound to the main looper whichever thread loads the class.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainHandlerHolder() {
    }

    public static Handler getHandler() {
        return HANDLER;
    }
}
