package com.torbedor.iReader.networkDiagnose.task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs its tasks one after another on a background thread, then calls the finish listener
 * (on that thread). A task removed while the chain runs (for example from an earlier task's
 * callback) is skipped.
 */
public class DiagnoseTaskChain {

    public interface OnFinishListener {
        void onFinished();
    }

    /**
     * Copy-on-write, so tasks can be added or removed from any thread while the chain walks the
     * list.
     */
    private final List<DiagnoseTask<?>> tasks = new CopyOnWriteArrayList<>();
    private OnFinishListener finishListener;
    private volatile boolean running;

    public DiagnoseTaskChain setFinishListener(OnFinishListener listener) {
        finishListener = listener;
        return this;
    }

    public DiagnoseTaskChain addTask(DiagnoseTask<?> task) {
        if (task != null) {
            tasks.add(task);
        }
        return this;
    }

    public DiagnoseTaskChain removeTask(DiagnoseTask<?> task) {
        tasks.remove(task);
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int index = 0;
                    while (index < tasks.size()) {
                        DiagnoseTask<?> task = tasks.get(index);
                        task.run();
                        // A callback may have removed later tasks (or this one); find the next one
                        // by position of the task just run.
                        int at = tasks.indexOf(task);
                        // For example, with tasks [A,B,C], A's callback removes A: indexOf gives
                        // -1, index stays 0, and B, now first, runs next.
                        index = at >= 0 ? at + 1 : index;
                    }
                    // Tasks that have run are cleared, so a later start needs tasks added again.
                    tasks.clear();
                } finally {
                    running = false;
                }
                // Called on the chain thread after running is false, so the listener may start the
                // chain again.
                if (finishListener != null) {
                    finishListener.onFinished();
                }
            }
        }, "network-diagnose").start();
    }
}
