package com.telrono.advlib.__remote__.core.common.util;

import com.telrono.advlib.__remote__.utils.report.ErrorReporter;

/**
 * Tasks the SDK posts to its handlers.
 */
public final class TaskUtils {
    private TaskUtils() {
    }

    /** A task whose failures are reported instead of reaching the thread. */
    public abstract static class SafeTask implements Runnable {
        @Override
        public final void run() {
            try {
                execute();
            } catch (Throwable t) {
                // Throwable also covers Errors, so the task ends and the handler thread goes on.
                ErrorReporter.report(getClass(), "exp_SafeTask_run", t);
            }
        }

        public abstract void execute();
    }
}
