package com.torbedor.iReader.app;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import com.torbedor.iReader.threadpool.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up work that can wait: tasks added before or after start() run off the main thread once
 * the main thread is first idle, so they do not slow the first screen.
 */
public class TaskScheduler {

    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * Set once, at the first idle. From then on add hands each task straight to the executor
     * instead of queuing it.
     */
    private boolean idle;

    public synchronized void add(Runnable task) {
        if (task == null) {
            return;
        }
        if (idle) {
            TaskExecutor.execute(task);
        } else {
            tasks.add(task);
        }
    }

    /** Waits for the main thread's first idle moment and then runs the tasks. */
    public void start() {
        // Looper.myQueue() is the calling thread's queue, so the idle handler is posted to the
        // main thread when start runs elsewhere. Returning false removes the handler after its
        // first call.
        Runnable install = () -> Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                runAll();
                return false;
            }
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            install.run();
        } else {
            new Handler(Looper.getMainLooper()).post(install);
        }
    }

    private void runAll() {
        List<Runnable> copy;
        // The flag is set and the list drained under the lock. A racing add is therefore either
        // queued and copied here, or run directly; none is lost. The tasks are handed off outside
        // the lock.
        synchronized (this) {
            idle = true;
            copy = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable r : copy) {
            TaskExecutor.execute(r);
        }
    }
}
