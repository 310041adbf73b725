package com.torbedor.iReader.batch.model;

/**
 * One programme of an album of the old club download folder.
 */
public class ClubAudioItem {

    public int mAudioId;
    public String mAudioName;
    public int mDuration;
    public boolean mIsFree;
    public long mSize;
}
