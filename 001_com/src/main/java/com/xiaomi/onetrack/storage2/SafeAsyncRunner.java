/*
 * Same single-thread queue as AsyncRunner, but with its own HandlerThread and with delayed
 * posting. Scheduling failures are caught and logged instead of being thrown to the caller.
 */
package com.xiaomi.onetrack.storage2;

import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.onetrack.util.OneTrackLogger;

import mimo_1011.strings.codec.StringDecoder;

public class SafeAsyncRunner {

    /**
     * 日志的TAG
     */
    private static final String logTag = StringDecoder.decode(new byte[]{}, "");

    /**
     * 用于派发任务的handler
     */
    private static Handler handler;

    /**
     * HandlerThread的名称
     */
    private static String threadName = StringDecoder.decode(new byte[]{}, "");

    /**
     * 确保handler和thread不为空
     */
    private static void ensureHandler() {

        if (handler == null) {
            synchronized (SafeAsyncRunner.class) {
                if (handler == null) {
                    HandlerThread sb = new HandlerThread(threadName);
                    sb.start();
                    handler = new Handler(sb.getLooper());
                }
            }
        }
    }

    /**
     * 在后台线程执行任务
     *
     * @param r 要执行的任务
     */
    public static void post(Runnable r) {
        // The catch covers only ensureHandler and the post call. An exception thrown later by the
        // runnable itself happens on the handler thread, not here. A post that fails is dropped
        // after its message is logged.
        try {
            ensureHandler();
            handler.post(r);
        } catch (Throwable ex) {

            String msg = ex.getMessage();
            OneTrackLogger.error(logTag, msg);
        }
    }

    /**
     * delay is in milliseconds; for example, 5000 queues r to run no sooner than five seconds
     * after this call, behind tasks that are already due.
     */
    public static void postDelayed(Runnable r, long delay) {

        try {
            ensureHandler();
            handler.postDelayed(r, delay);
        } catch (Throwable ex) {

            String msg = ex.getMessage();
            OneTrackLogger.error(logTag, msg);
        }
    }


}
