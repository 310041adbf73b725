package com.galtedor.adsdk.comm.image;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts the image decodes and blurs running right now (begin/end around each). */
public final class TaskTracker {
    private static final TaskTracker INSTANCE = new TaskTracker();
    /**
     * Atomic, so begin and end may come from any thread without a lock.
     */
    private final AtomicInteger running = new AtomicInteger();

    private TaskTracker() {
    }

    public static TaskTracker getInstance() {
        return INSTANCE;
    }

    public void begin() {
        running.incrementAndGet();
    }

    public void end() {
        // An end without a matching begin never takes the count below zero.
        running.updateAndGet(n -> n > 0 ? n - 1 : 0);
    }

    public int getRunningCount() {
        return running.get();
    }
}
