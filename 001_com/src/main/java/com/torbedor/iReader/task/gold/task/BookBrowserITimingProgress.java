package com.torbedor.iReader.task.gold.task;

/**
 * Timing progress of the reader and player timers, which also learn the coins of each new round.
 */
public interface BookBrowserITimingProgress extends ITimingProgress {

    /**
     * coinCount is the coins the new round pays.
     */
    void onStartSingleTask(int coinCount);
}
