/*
 * Runs work on one lazily created background HandlerThread. post makes sure the Handler exists and
 * then queues the runnable, so tasks run one at a time in the order they were posted. The thread
 * starts on first use, and nothing here stops it.
 */
package com.xiaomi.onetrack.storage2;

import android.os.Handler;
import android.os.HandlerThread;

import mimo_1011.strings.codec.StringDecoder;

public class AsyncRunner {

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
    public static void ensureHandler() {

        // The check is repeated under the class lock, so concurrent first calls create only one
        // thread and one handler.
        if (handler == null) {
            synchronized (AsyncRunner.class) {
                if (handler == null) {
                    String ctx = StringDecoder.decode(new byte[]{}, "") + Thread.currentThread().getId();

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

        String ctx = StringDecoder.decode(new byte[]{}, "") + Thread.currentThread().getId();

        ensureHandler();
        handler.post(r);
    }


}
