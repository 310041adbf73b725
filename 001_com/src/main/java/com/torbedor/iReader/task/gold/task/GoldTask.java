package com.torbedor.iReader.task.gold.task;

/**
 * One gold task of a timed chain: its id and group (incrId), coins, duration, type and time type
 * (the chain key), the time already counted, and the next task of the chain.
 */
public class GoldTask {

    private String id;
    private String incrId;
    private int coin;
    private int time;
    private int type;
    private String timeType;
    private long elapsedTime;
    private GoldTask next;

    public String getTaskId() {
        return id;
    }

    public void setTaskId(String id) {
        this.id = id;
    }

    /**
     * Sets the same field as setTaskId.
     */
    public void setId(String id) {
        this.id = id;
    }

    /** The group the task belongs to (its incrId). */
    public String getGroupId() {
        return incrId;
    }

    public void setIncrId(String incrId) {
        this.incrId = incrId;
    }

    public int getCoinCount() {
        return coin;
    }

    /**
     * getCoinCount, getReward and getGoldNum all read the same coins; getGoldNum gives them as
     * text.
     */
    public int getReward() {
        return coin;
    }

    public String getGoldNum() {
        return String.valueOf(coin);
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    /** The time to count, in the timer's units. */
    public int getDuration() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Sets the same field as setTime.
     */
    public void setReadTime(int readTime) {
        this.time = readTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    /** Milliseconds already counted toward this task. */
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * BaseTimingTask sets this on every tick and puts it back to 0 when it resets progress.
     */
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public GoldTask getNext() {
        return next;
    }

    public void setNext(GoldTask next) {
        this.next = next;
    }

    @Override
    public String toString() {
        // next and elapsedTime are left out, so printing a task never walks the chain.
        return "GoldTask{id=" + id + ", incrId=" + incrId + ", coin=" + coin + ", time=" + time
                + ", type=" + type + ", timeType=" + timeType + '}';
    }
}
