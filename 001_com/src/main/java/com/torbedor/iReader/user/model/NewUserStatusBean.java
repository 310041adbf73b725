/*
 * Holds the new-user reward and coin pop-up state as plain public fields, each with a getter and
 * setter, so callers can read and write it either way. The fields carry only flags and counters.
 * Nothing here checks their ranges or keeps them consistent with each other, so the value rules in
 * the field notes are kept by whoever sets them.
 */
package com.torbedor.iReader.user.model;

public class NewUserStatusBean {
    public int  rewardStatus = 0; //当前页面是否可领取奖励 0:不可领取 1：可领取

    public int done_status;//任务状态   0已领取 1已完成 2未完成
    /**
     * 可控制开关  值 0-5， 0不弹窗，1-5 弹1-5次
     */
    public int  interface_status;//控制弹窗次数

    public boolean hasShowInBookBrowser;//书城是否已经弹过

    public boolean hasShowInBookShelf;//书架是否已经弹过

    //金币弹窗专属
    public int dialogStatus;  //0:没有状态。1：即将打开，2：正在显示

    public int showCount; //当前是第几次领取

    public String showPage;

    /**
     * Stored exactly as given; its unit and clock are up to the caller that sets it.
     */
    public long lastShowTime;//上次保存时间

    public int getDialogStatus() {
        return dialogStatus;
    }

    public int getDone_status() {
        return done_status;
    }

    public int getInterface_status() {
        return interface_status;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public int getRewardStatus() {
        return rewardStatus;
    }

    public int getShowCount() {
        return showCount;
    }

    public String getShowPage() {
        return showPage;
    }

    /**
     * Only dialogStatus 2 counts as showing. State 1 (about to open) and state 0 (no state) both
     * return false, so a dialog that is queued but not yet on screen is not counted.
     */
    public boolean isDialogShowing() {
        return dialogStatus == 2;
    }

    public boolean isHasShowInBookBrowser() {
        return hasShowInBookBrowser;
    }

    public boolean isHasShowInBookShelf() {
        return hasShowInBookShelf;
    }

    public void setDialogStatus(int dialogStatus) {
        this.dialogStatus = dialogStatus;
    }

    public void setDone_status(int done_status) {
        this.done_status = done_status;
    }

    public void setHasShowInBookBrowser(boolean hasShowInBookBrowser) {
        this.hasShowInBookBrowser = hasShowInBookBrowser;
    }

    public void setHasShowInBookShelf(boolean hasShowInBookShelf) {
        this.hasShowInBookShelf = hasShowInBookShelf;
    }

    public void setInterface_status(int interface_status) {
        this.interface_status = interface_status;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public void setRewardStatus(int rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setShowPage(String showPage) {
        this.showPage = showPage;
    }
}
