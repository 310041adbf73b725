package com.torbedor.iReader.read.TtsNew.listener;

/** Ticks of the "stop playing after ..." countdown of the listen player. */
public interface AudioReadTimeoutListener {
    /**
     * Called on each tick with the milliseconds left before playing stops.
     */
    void onClockTimer(long millisUntilFinished);

    void onClockTimerFinish();
}
