package com.torbedor.iReader.task.gold2.bean;

/**
 * Task type 16: a click task with its time setting.
 */
public class GoldClickTask extends GoldTasknd {

    /**
     * Kept as given. This class fixes no unit for it.
     */
    private int time;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
