package com.zalmevel.proxythread;

/**
 * A thread that, on devices where SuperThreadPoolManager asks for it (old 32-bit and some older
 * Huawei devices), is created with a smaller stack, so many threads do not use up the address
 * space.
 */
public class ProxyThread extends Thread {

    /** The stack size for a new thread: 0 (the platform's) unless the small stack is asked for. */
    static long stackSize(long requested) {
        // A size the caller gives always wins. Only 0, the platform's size, can be replaced.
        if (requested != 0 || !SuperThreadPoolManager.isProxyThreadEnable()) {
            return requested;
        }
        // For example, -524288 gives 524288 bytes (512 KB). A positive size is used as is.
        long size = SuperThreadPoolManager.getStackSize();
        // A negative size is taken off the usual 1 MB stack.
        return size < 0 ? 1024L * 1024 + size : size;
    }

    public ProxyThread(Runnable runnable) {
        // Every thread made this way has the same name, "ProxyThread".
        super(null, runnable, "ProxyThread", stackSize(0));
    }

    public ProxyThread(Runnable runnable, String name) {
        super(null, runnable, name, stackSize(0));
    }

    public ProxyThread(ThreadGroup group, Runnable runnable, String name, long stackSize) {
        super(group, runnable, name, stackSize(stackSize));
    }
}
