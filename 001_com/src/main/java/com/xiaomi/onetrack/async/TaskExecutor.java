/*
 * Runs tasks on one background HandlerThread, which is created on first use and then shared by
 * every later post or postDelayed call.
 */
package com.xiaomi.onetrack.async;

import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.onetrack.util.OneTrackLogger;

import mimo_1011.strings.codec.StringDecoder;

public class TaskExecutor {
    private static String threadName;
    private static Handler handler;
    private static final String logTag;
    static {
        logTag = StringDecoder.decode(new byte[]{}, "");
        threadName = StringDecoder.decode(new byte[]{}, "");
    }


    /**
     * Creates the thread and its Handler at most once. The second null check inside the class lock
     * stops two racing first callers from each starting a thread.
     */
    private static void ensureHandler() {
        if (handler == null) {
            synchronized (TaskExecutor.class) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread(threadName);
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
    }

    public static void post(Runnable runnable) {
        ensureHandler();
        handler.post(runnable);
    }

    /**
     * Unlike post, any failure here, including one while creating the thread, is logged and
     * swallowed rather than thrown to the caller.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        try {
            ensureHandler();
            handler.postDelayed(runnable, delayMillis);
        } catch (Throwable e) {
            OneTrackLogger.error(logTag, e.getMessage());
        }
    }

}
