package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.batch.model.DownloadData;

/**
 * One chapter ("paint") of a comic as the chapter list gives it: id, name, size and whether it is
 * free. In the batch download lists it is one selectable entry.
 */
public class CartoonPaint extends DownloadData {

    public String mCartoonId;
    public int mPaintId;
    public String mPaintName;
    public int mPaintSize;
    public boolean isFree;

    /**
     * isFree starts false until it is set.
     */
    public CartoonPaint(String cartoonId, int paintId, String paintName, int paintSize) {
        mCartoonId = cartoonId;
        mPaintId = paintId;
        mPaintName = paintName;
        mPaintSize = paintSize;
    }

    /** The chapter is on the device: it cannot be selected for download again. */
    public void setDownloaded() {
        mCheckStatus = 2;
    }

    @Override
    public boolean isAsset() {
        // Free chapters count as owned, as do those marked by mIsAsset.
        return mIsAsset || isFree;
    }

    @Override
    public String getBookId() {
        return mCartoonId;
    }

    @Override
    public int getChapterId() {
        return mPaintId;
    }

    @Override
    public String getBookName() {
        // No book name is kept; callers get the comic only through getBookId.
        return null;
    }

    @Override
    public String getChapterName() {
        return mPaintName;
    }
}
