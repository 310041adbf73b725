package com.torbedor.iReader.core.serializedEpub.bean;

import android.text.TextUtils;

/**
 * The online config of the chapter lock unlocked by ad value (ECPM): from which chapter and after
 * how much reading it applies, how often it may show, and its ARPU limits.
 */
public class LockConfig {
    /**
     * Null or empty means the server sent no config. isValidate looks only at this field.
     */
    private String id;
    /** Reading needed today before the lock shows (seconds). */
    private long readTime;
    /**
     * The lock applies from this chapter on.
     */
    private int startChapterId;
    /** Seconds between two prompts; not positive: the default. */
    private int intervalTime;
    /** The book type the lock applies to. */
    private int bookType;
    private boolean arpuShow;
    /** Minutes of reading before the ARPU check. */
    private int arpuTime;
    private float arpuMinValue;
    private int arpuDailyFrequency;

    /** A config the server actually sent (it carries an id). */
    public boolean isValidate() {
        // TextUtils.isEmpty treats null and "" alike, so a missing id and an empty id both make
        // the config invalid.
        return !TextUtils.isEmpty(id);
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public long getReadTime() { return readTime; }
    public void setReadTime(long readTime) { this.readTime = readTime; }
    public int getStartChapterId() { return startChapterId; }
    public void setStartChapterId(int startChapterId) { this.startChapterId = startChapterId; }
    public int getIntervalTime() { return intervalTime; }
    public void setIntervalTime(int intervalTime) { this.intervalTime = intervalTime; }
    public int getBookType() { return bookType; }
    public void setBookType(int bookType) { this.bookType = bookType; }
    public boolean isArpuShow() { return arpuShow; }
    public void setArpuShow(boolean arpuShow) { this.arpuShow = arpuShow; }
    public int getArpuTime() { return arpuTime; }
    public void setArpuTime(int arpuTime) { this.arpuTime = arpuTime; }
    public float getArpuMinValue() { return arpuMinValue; }
    public void setArpuMinValue(float arpuMinValue) { this.arpuMinValue = arpuMinValue; }
    public int getArpuDailyFrequency() { return arpuDailyFrequency; }
    public void setArpuDailyFrequency(int arpuDailyFrequency) { this.arpuDailyFrequency = arpuDailyFrequency; }

    @Override
    public String toString() {
        return "LockConfig{id=" + id + ", readTime=" + readTime + ", startChapterId=" + startChapterId
                + ", intervalTime=" + intervalTime + ", bookType=" + bookType + ", arpuShow=" + arpuShow
                + ", arpuTime=" + arpuTime + ", arpuMinValue=" + arpuMinValue
                + ", arpuDailyFrequency=" + arpuDailyFrequency + "}";
    }
}
