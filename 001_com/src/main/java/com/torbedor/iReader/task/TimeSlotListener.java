package com.torbedor.iReader.task;

/**
 * Told when a slot of counted reading or listening time is closed, with its length.
 */
public interface TimeSlotListener {

    /**
     * duration is the length of the slot just closed.
     */
    void onTimeSlotFinish(long duration);
}
