package com.zalmevel.proxythread;

/**
 * The thread that thread factories of the pools create: a ProxyThread.
 */
public class ThreadFactoryProxyThread extends ProxyThread {

    public ThreadFactoryProxyThread(Runnable runnable, String name) {
        super(runnable, name);
    }

    /**
     * A stackSize of 0 lets ProxyThread choose the small stack when it is asked for.
     */
    public ThreadFactoryProxyThread(ThreadGroup group, Runnable runnable, String name, long stackSize) {
        super(group, runnable, name, stackSize);
    }
}
