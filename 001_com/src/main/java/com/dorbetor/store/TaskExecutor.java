package com.dorbetor.store;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The one background thread the SDK's requests and file work run on, in order. */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    /**
     * One thread, so posted tasks run one at a time in posting order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "dorbetor-task");
        // A daemon thread does not hold the process open, so queued tasks may never run at exit.
        t.setDaemon(true);
        return t;
    });

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        executor.execute(task);
    }
}
