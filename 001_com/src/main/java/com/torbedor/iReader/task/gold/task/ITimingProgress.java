package com.torbedor.iReader.task.gold.task;

/**
 * Progress of a timed gold task: started, the ring's progress (0..360), one round done with its
 * tip and coins, all rounds done.
 */
public interface ITimingProgress {

    void onStartTiming();

    /**
     * progress runs from 0 to 360 degrees of the ring; 360 means done.
     */
    void onProgressChange(int progress);

    void onCompleteSingleTiming(String message, int coinCount);

    void onCompleteAllTiming();
}
