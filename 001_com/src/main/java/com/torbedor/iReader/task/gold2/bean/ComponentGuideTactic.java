package com.torbedor.iReader.task.gold2.bean;

/**
 * The tactic of the desktop-widget guide: on/off (1 = on), the deep-reading minutes that must be
 * reached, the coins offered and the time setting.
 */
public class ComponentGuideTactic {

    private int guideStatus;
    private int guideDeepTime;
    private int coin;
    private int time;

    public int getGuideStatus() {
        return guideStatus;
    }

    public void setGuideStatus(int guideStatus) {
        this.guideStatus = guideStatus;
    }

    public int getGuideDeepTime() {
        return guideDeepTime;
    }

    public void setGuideDeepTime(int guideDeepTime) {
        this.guideDeepTime = guideDeepTime;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
