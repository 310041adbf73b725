package com.torbedor.iReader.task.gold2.bean;

/**
 * The tactic of the desktop-widget guide: on/off (1 = on), the deep-reading minutes that must be
 * reached, the coins offered and the time setting, and the texts of the guide dialog.
 */
public class ComponentGuideTactic {

    /**
     * Nothing here checks the values. Callers decide what 1 and the minutes mean.
     */
    private int guideStatus;
    private int guideDeepTime;
    private int coin;
    /**
     * Kept as given. This class fixes no unit for it.
     */
    private int time;
    /**
     * The three texts have no default and stay null until set.
     */
    private String guideMainTitle;
    private String guideSecondTitle;
    private String guideDesc;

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

    public String getGuideMainTitle() {
        return guideMainTitle;
    }

    public void setGuideMainTitle(String guideMainTitle) {
        this.guideMainTitle = guideMainTitle;
    }

    public String getGuideSecondTitle() {
        return guideSecondTitle;
    }

    public void setGuideSecondTitle(String guideSecondTitle) {
        this.guideSecondTitle = guideSecondTitle;
    }

    public String getGuideDesc() {
        return guideDesc;
    }

    public void setGuideDesc(String guideDesc) {
        this.guideDesc = guideDesc;
    }
}
