package com.torbedor.iReader.task.gold2.bean;

/**
 * The body of a reward-video report answer (parsed with fastjson): the coins given.
 */
public class VideoReportResponseBean {

    /**
     * Public, with a getter and setter, so fastjson can fill it either way.
     */
    public int goldNum;

    public int getGoldNum() {
        return goldNum;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }
}
