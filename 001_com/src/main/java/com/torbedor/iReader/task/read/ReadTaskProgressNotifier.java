package com.torbedor.iReader.task.read;

import com.torbedor.iReader.task.ReadDurationTracker;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes start, pause and the counted duration to every registered read or listen task timer
 * (e.g. from the shelf's timer to the player's task).
 */
public class ReadTaskProgressNotifier {

    private static final ReadTaskProgressNotifier INSTANCE = new ReadTaskProgressNotifier();

    /**
     * Copy-on-write, so a manager may add or remove itself during a notification. Each loop sees
     * the list as it was when the loop began.
     */
    private final CopyOnWriteArrayList<IReadTaskProgressManager> mManagers = new CopyOnWriteArrayList<>();

    private ReadTaskProgressNotifier() {
    }

    public static ReadTaskProgressNotifier getInstance() {
        return INSTANCE;
    }

    public void addGlobalTimingChangeCallback(IReadTaskProgressManager manager) {
        // A manager is kept at most once, so it is not notified twice. Null is ignored.
        if (manager != null && !mManagers.contains(manager)) {
            mManagers.add(manager);
        }
    }

    public void removeReadTaskProgressNotifier(IReadTaskProgressManager manager) {
        // Removing a manager that is not registered does nothing.
        mManagers.remove(manager);
    }

    public void setReadTaskReadDuration(ReadDurationTracker readDuration) {
        for (IReadTaskProgressManager manager : mManagers) {
            manager.setReadTaskReadDuration(readDuration);
        }
    }

    public void startReadTask() {
        for (IReadTaskProgressManager manager : mManagers) {
            manager.startReadTask();
        }
    }

    public void pauseReadTask() {
        for (IReadTaskProgressManager manager : mManagers) {
            manager.pauseReadTask();
        }
    }
}
