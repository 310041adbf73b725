package com.torbedor.iReader.read.task;

/**
 * How many red envelopes the user received today, and when the last one came (ms).
 */
public class RedEnvelopeState {
    /**
     * Both naming pairs of accessors read and write these two fields. Either pair changes the same
     * state.
     */
    private int count;
    private long timestamp;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The same as getCount. */
    public int getReceivedCount() {
        return count;
    }

    /** The same as setCount. */
    public void setNum(int num) {
        this.count = num;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** The same as getTimestamp. */
    public long getLastReceiveTime() {
        return timestamp;
    }

    /** The same as setTimestamp. */
    public void setTime(long time) {
        this.timestamp = time;
    }
}
