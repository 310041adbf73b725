package com.vivo.mobilead.util.thread;

import com.vivo.mobilead.util.AdLog;

/**
 * A task whose faults are logged instead of ending its thread.
 */
public abstract class SafeRunnable implements Runnable {
    /**
     * Final, so subclasses cannot bypass the catch. They put their work in safelyRun.
     */
    @Override
    public final void run() {
        try {
            safelyRun();
        } catch (Throwable t) {
            AdLog.error("SafeRunnable", "task failed", t);
        }
    }

    public abstract void safelyRun();
}
