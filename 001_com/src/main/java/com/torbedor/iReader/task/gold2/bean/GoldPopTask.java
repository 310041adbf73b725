package com.torbedor.iReader.task.gold2.bean;

/**
 * Task type 999: pops up after chapTaskCount chapter tasks are done.
 */
public class GoldPopTask extends GoldTasknd {

    private int chapTaskCount;
    private int completeTaskCount;

    public int getChapTaskCount() {
        return chapTaskCount;
    }

    public void setChapTaskCount(int chapTaskCount) {
        this.chapTaskCount = chapTaskCount;
    }

    public int getCompleteTaskCount() {
        return completeTaskCount;
    }

    public void setCompleteTaskCount(int completeTaskCount) {
        this.completeTaskCount = completeTaskCount;
    }

    /**
     * Whether enough chapter tasks are done for the pop-up.
     */
    public boolean isReachPop() {
        // A chapTaskCount of 0 or less never pops, so an unset task stays closed. For example, 3
        // needed and 3 done pops.
        return chapTaskCount > 0 && completeTaskCount >= chapTaskCount;
    }
}
