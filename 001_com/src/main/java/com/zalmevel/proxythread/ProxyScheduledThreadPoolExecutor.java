package com.zalmevel.proxythread;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * A scheduled thread pool of ProxyThreads.
 */
public class ProxyScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    /**
     * Each pool numbers its own threads scheduled-1, scheduled-2 and so on.
     */
    public ProxyScheduledThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize, com.zalmevel.proxythread.threadopt.ThreadOptimize.proxyFactory("scheduled"));
    }
}
