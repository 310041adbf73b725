// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): thread and context helpers.
package com.ubixnow.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BaseUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context context;

    /** The application context, taken from the framework. */
    public static synchronized Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return context;
    }

    /** Runs now when on the main thread, else posts to it. */
    public static void runInMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        MAIN.postDelayed(runnable, delayMs);
    }
}
