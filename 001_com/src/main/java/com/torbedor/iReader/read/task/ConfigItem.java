package com.torbedor.iReader.read.task;

import com.torbedor.iReader.tools.Util;

/**
 * One step (reward) of a reading task: read for time seconds to get coin coins. status is 0 not
 * done, 2 done and claimable, 1 claimed.
 */

public class ConfigItem {
    /**
     * Claimed is 1 and claimable is 2, so the numbers do not rise with progress.
     */
    public static final int STATUS_UNDONE = 0;
    public static final int STATUS_CLAIMED = 1;
    public static final int STATUS_CLAIMABLE = 2;

    private String id;
    private int time;
    private int coin;
    private int status;
    private int type;
    private String voiceUrl;
    private long doneTime;
    private boolean hasShow;
    private int noAdTime;
    private int coin2Cash;
    private float factor;
    private long factorStartTime;
    private long factorEndTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Reading time, in seconds, the step needs. */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public void setDoneTime(long doneTime) {
        this.doneTime = doneTime;
    }

    public boolean isHasShow() {
        return hasShow;
    }

    public void setHasShow(boolean hasShow) {
        this.hasShow = hasShow;
    }

    /** Minutes without ads the step gives instead of coins; 0 for none. */
    public int getNoAdTime() {
        return noAdTime;
    }

    public void setNoAdTime(int noAdTime) {
        this.noAdTime = noAdTime;
    }

    /** 1 when the step's reward is cash instead of coins. */
    public int getCoin2Cash() {
        return coin2Cash;
    }

    public void setCoin2Cash(int coin2Cash) {
        this.coin2Cash = coin2Cash;
    }

    public float getFactor() {
        return factor;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public long getFactorStartTime() {
        return factorStartTime;
    }

    public void setFactorStartTime(long factorStartTime) {
        this.factorStartTime = factorStartTime;
    }

    public long getFactorEndTime() {
        return factorEndTime;
    }

    public void setFactorEndTime(long factorEndTime) {
        this.factorEndTime = factorEndTime;
    }

    /**
     * Whether now (server time) lies in the window in which this step pays its multiple; the
     * window's times may come in seconds or milliseconds.
     */
    public boolean inMultipleStatusTime() {
        // There is no multiple without a positive factor, a positive start, and an end after the
        // start.
        if (factor <= 0f || factorStartTime <= 0 || factorEndTime <= factorStartTime) {
            return false;
        }
        long now = Util.getServerTimeOrPhoneTime();
        // Only the end decides the unit. Below 100 000 000 000 it is read as seconds and now is
        // cut to seconds too: an end of 1 700 000 000 is seconds, while the same moment in ms has
        // thirteen digits. The start must use the same unit as the end.
        if (factorEndTime < 100000000000L) {
            now = now / 1000;
        }
        // The window includes its start and excludes its end.
        return now >= factorStartTime && now < factorEndTime;
    }
}
