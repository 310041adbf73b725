package com.torbedor.iReader.plugin.search;

/**
 * A book of the shelf found by the search: its shelf row, names, file, cover, and the state and
 * progress of its download (1 waiting, 2 downloading, 3 paused, 4 done).
 */
public class LocalSearchBookInfo {
    /**
     * mID is the shelf row, separate from the store's mBookId.
     */
    public long mID;
    public int mBookId;
    public String mBookName;
    public String mBookAuth;
    public String mBookPath;
    public String mCoverPath;
    public int mType;
    public int mDownloadStatus;
    public float mDownloadPercent;
}
