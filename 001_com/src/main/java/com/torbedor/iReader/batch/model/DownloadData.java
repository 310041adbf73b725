package com.torbedor.iReader.batch.model;

import java.io.Serializable;

/**
 * One entry of the batch download lists (an audio chapter, an album, a comic chapter). It carries
 * the list's check state (0 unchecked, 1 checked, 2 fixed, e.g. already downloaded) and the
 * download state the adapters show.
 */
public abstract class DownloadData implements Serializable {

    /** 0 unchecked, 1 checked, 2 not checkable. */
    public int mCheckStatus;

    /** -1 error, 0/2 paused, 1 running, 3 waiting, 4 removed, 8 needs buying. */
    public int downloadStatus;

    public abstract String getBookId();

    public abstract int getChapterId();

    public abstract String getBookName();

    public abstract String getChapterName();

    public int getCheckedStatus() {
        return mCheckStatus;
    }

    public void setCheckStatus(int status) {
        mCheckStatus = status;
    }

    /** The user owns the entry (bought or free), so it may be downloaded without a fee check. */
    protected boolean mIsAsset;

    public boolean isAsset() {
        return mIsAsset;
    }

    public void setAsset(boolean asset) {
        mIsAsset = asset;
    }

    public boolean checkEquals(String bookId, int chapterId) {
        // A null bookId never matches. The class is not compared here.
        return chapterId == getChapterId() && bookId != null && bookId.equals(getBookId());
    }

    public boolean checkEquals(DownloadData other) {
        // The concrete class must match as well, so an album and a chapter with equal ids are
        // different entries.
        return other != null && other.getClass() == getClass() && checkEquals(other.getBookId(), other.getChapterId());
    }
}
