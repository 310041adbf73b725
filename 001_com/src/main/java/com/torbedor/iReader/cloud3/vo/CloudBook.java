package com.torbedor.iReader.cloud3.vo;

/**
 * A book of the user's cloud shelf, as the cloud book list and the cloud book table hold it.
 */
public class CloudBook extends CloudBookInfo {
    public int mBookId;
    /** The book's name as the server sends it; getBookName gives it when no other is set. */
    public String mFileName;
    public String mAuthor;
    /** The latest chapter id. */
    public int mLastestCid;
    public int mStatus;
    /** 1 when the book is a serialized epub (zyepub) whose file is missing. */
    public int mEpubSerial;
    /** 1 when the user owns the book. */
    public int mIsAsset;
    /** The related ebk book id, when the book has one. */
    public int mRelEbkId;
    /** Milliseconds. */
    public long mUpdateTime;

    public boolean isEpubSerial() {
        return mEpubSerial == 1;
    }

    @Override
    public String getBookId() {
        return String.valueOf(mBookId);
    }

    @Override
    public String getBookName() {
        String bookName = super.getBookName();
        // A name from setBookName or the detail's name field is used first. The server's file name
        // is the fallback only when both are null.
        return bookName != null ? bookName : mFileName;
    }

    @Override
    public long getTime() {
        // Already in milliseconds, so unlike Album there is no scaling.
        return mUpdateTime;
    }
}
