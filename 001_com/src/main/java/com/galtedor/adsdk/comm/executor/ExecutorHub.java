/*
 * Builds three fixed pools once, at class load, for video loading, image loading and general
 * background work, and gives every caller the same instances through static getters.
 */
package com.galtedor.adsdk.comm.executor;

import java.util.concurrent.Executor;

/**
 * 线程池容器，共用无关闭可能，固定线程数
 */
public class ExecutorHub {

    private static final Executor videoExecutor = ThreadPools.newGaltedorPool("videoload", 2);
    private static final Executor imageExecutor = ThreadPools.newGaltedorPool("imgload", 4);
    private static final Executor workExecutor = ThreadPools.newGaltedorPool("work_thread", 3);

    public static Executor getImageExecutor() {
        return imageExecutor;
    }

    public static Executor getVideoExecutor() {
        return videoExecutor;
    }

    public static Executor getWorkExecutor() {
        return workExecutor;
    }
}
