package com.torbedor.iReader.task.gold2.bean;

/**
 * Task type 17: read a chapter for at least leastTime seconds.
 */
public class GoldChapTask extends GoldTasknd {

    /**
     * Seconds, as the config gives them. 0 until set.
     */
    private int leastTime;

    public int getLeastTime() {
        return leastTime;
    }

    public void setLeastTime(int leastTime) {
        this.leastTime = leastTime;
    }
}
