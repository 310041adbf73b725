package com.torbedor.iReader.read.task;

/**
 * The new user's thirty-day reading task: the amount (and monthly amount) it pays out, its page
 * url, how far the user is (days) and its state. status: 0 running, 1 reward claimable,
 * 2 rewarded, 3 finished. showType 1 is the new-user version of the task.
 */
public class ThirtyTaskData {
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_CLAIMABLE = 1;
    public static final int STATUS_REWARDED = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int SHOW_TYPE_NEW_USER = 1;

    public float amount;
    public float monthAmount;
    public String url;
    public int status;
    public int chapterEndShowLimit;
    public int days;
    public int showType;
    public int withdrawType;
    public int chapterEndDayReadTime;

    public boolean isNewUser() {
        return showType == SHOW_TYPE_NEW_USER;
    }

    public boolean isRewarded() {
        return status == STATUS_REWARDED;
    }

    public boolean isFinished() {
        return status == STATUS_FINISHED;
    }

    @Override
    public String toString() {
        return "ThirtyTaskData{amount=" + amount + ", monthAmount=" + monthAmount + ", url=" + url
                + ", status=" + status + ", days=" + days + ", showType=" + showType
                + ", withdrawType=" + withdrawType + ", chapterEndShowLimit=" + chapterEndShowLimit
                + ", chapterEndDayReadTime=" + chapterEndDayReadTime + "}";
    }

    /** Title and description of the chapter-end card. */
    public String title;
    public String desc;
    /** Days done of the task (progress towards {@link #days}). */
    public int progress;

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
