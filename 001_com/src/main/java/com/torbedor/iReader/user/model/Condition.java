package com.torbedor.iReader.user.model;

/** A task's progress as the server sends it: condition_done of condition_total steps. */
public class Condition {
    public int condition_total;
    public int condition_done;

    public int countTotal() {
        return condition_total;
    }

    public int countDone() {
        return condition_done;
    }

    /** One more step done (counted on the device until the server sends the task again). */
    public void countDonePlusOne() {
        // done is not capped, so it can pass condition_total.
        condition_done++;
    }
}
