package com.torbedor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler for the modules.
 */
public class HandlerUtil {

    private static volatile Handler handler;

    /**
     * A handler set here is the one getHandler and runOnUiThread post to.
     */
    public static void setCurrentHandler(Handler h) {
        handler = h;
    }

    public static Handler getHandler() {
        Handler h = handler;
        // Made on first use; it posts to the main looper.
        if (h == null) {
            h = new Handler(Looper.getMainLooper());
            handler = h;
        }
        return h;
    }

    /** Runs the task on the main thread: now when on it, else posted. */
    public static void runOnUiThread(Runnable task) {
        if (task == null) {
            return;
        }
        // On the main thread the task runs before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getHandler().post(task);
        }
    }
}
