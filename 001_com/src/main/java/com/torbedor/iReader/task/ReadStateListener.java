package com.torbedor.iReader.task;

/**
 * Told when reading time starts and pauses being counted, and when a counted slot is closed.
 */
public interface ReadStateListener {

    void onStart();

    void onPause();

    /**
     * Called when a counted slot closes, with that slot's length.
     */
    void onTimeSlotFinish(long duration);
}
