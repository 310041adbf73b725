package com.torbedor.iReader.read.task;

/**
 * State of the chapter-end book recommendation task, parsed from its "taskStatus" JSON.
 */
public class ReadGoldTaskStatus {
    /**
     * Public fields that stay 0 until a parser sets them.
     */
    public int doneStatus;
    public int rewardStatus;
}
