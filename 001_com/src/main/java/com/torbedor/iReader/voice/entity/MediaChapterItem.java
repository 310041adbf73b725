package com.torbedor.iReader.voice.entity;

/**
 * One chapter of the old audio chapter list ("cp" entries): id, title, size in the qualities the
 * server offered, duration in milliseconds and whether it is free.
 */
public class MediaChapterItem {

    public int mChapterId;
    public String mChapterName;
    /**
     * A size field not in the data stays 0, so 0 means no size was given.
     */
    public long mSize;
    public long size_32;
    public long size_128;
    public long acc_size_16;
    public long acc_size_64;
    public boolean mIsFree;

    /**
     * Unlike the other fields, the duration sits behind a getter and setter.
     */
    private int mDuration;

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }
}
