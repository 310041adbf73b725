package com.torbedor.iReader.task.read;

import com.torbedor.iReader.task.ReadDurationTracker;

/**
 * The timing side of a read or listen task: which duration it counts, start, pause, release.
 */
public interface IReadTaskProgressManager {

    /**
     * ReadTaskProgressNotifier forwards the same tracker to every registered manager.
     */
    void setReadTaskReadDuration(ReadDurationTracker readDuration);

    void startReadTask();

    void pauseReadTask();

    void release();
}
