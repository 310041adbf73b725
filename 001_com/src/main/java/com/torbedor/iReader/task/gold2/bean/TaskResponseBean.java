package com.torbedor.iReader.task.gold2.bean;

/**
 * The answer to a task reward report: coins given, the draw time and how many runs are done.
 */
public class TaskResponseBean {

    /**
     * Public fields that default to 0 until the answer is filled in.
     */
    public int coin;
    public long lastGetTime;
    public int hasCompletedCounts;

    @Override
    public String toString() {
        return "TaskResponseBean{coin=" + coin + ", lastGetTime=" + lastGetTime
                + ", hasCompletedCounts=" + hasCompletedCounts + '}';
    }
}
