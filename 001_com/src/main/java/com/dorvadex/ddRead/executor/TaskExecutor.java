/*
 * Provides a process-wide serial executor that runs submitted tasks one at a time, in submission
 * order, on a shared thread pool. Tasks wait in a queue, and each one schedules the next when it
 * finishes. A DelayedTask first sleeps on the pool thread, which also holds back every task queued
 * after it.
 */
package com.dorvadex.ddRead.executor;

import com.dorvadex.ddRead.thread.ThreadPoolHelper;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class TaskExecutor {
    private  static final ExecutorService THREAD_POOL = ThreadPoolHelper.createExecutor("QueueSinglePool");
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    public static abstract class DelayedTask implements Runnable {

        /**
         * Milliseconds to sleep before run; zero or negative means no wait. The sleep starts when
         * the task reaches the front of the queue, not when it is submitted.
         */
        long delay;
        public DelayedTask(long delay){
            this.delay = delay;
        }

    }

    /**
     * Runs submitted tasks one after another on the pool, sleeping first for delayed tasks.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        /**
         * Null when no task is running; execute uses this to decide whether it must start the
         * chain.
         */
        Runnable active;

        /**
         * Synchronized with execute so the queue and active are never changed by two threads at
         * once.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL.execute(active);
            }
        }

        @Override
        public synchronized void execute(final Runnable command) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(command instanceof DelayedTask){
                            if(((DelayedTask) command).delay>0){
                                try {
                                    Thread.sleep(((DelayedTask) command).delay);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        command.run();
                    } finally {
                        // In finally so the chain continues even if command throws; otherwise
                        // active would stay set and later tasks would never run.
                        scheduleNext();
                    }
                }
            });
            // Only starts the chain when idle; a running task picks up this one through its own
            // scheduleNext.
            if (active == null) {
                scheduleNext();
            }
        }
    }

    public static void execute2(Runnable runnable){
        SERIAL_EXECUTOR.execute(runnable);
    }

}
