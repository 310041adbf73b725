package com.torbedor.iReader.voice.entity;

/**
 * One audio book of the old download folder ("book.info"), with what the scan adds: how many
 * chapters are on the device and the bytes they take.
 */
public class MediaBookItem {

    public int mBookId;
    public String mBookName;
    public String mAuthor;
    public String mPlayer;
    public String mPicUrl;
    /**
     * These two are read from book.info. count is what the scan found, so it can differ from
     * mChapterCount.
     */
    public int mChapterCount;
    public int mFreeChapterNum;
    /** Chapters found on the device. */
    public int count;
    /** Bytes those chapters take. */
    public long storageSpace;
}
