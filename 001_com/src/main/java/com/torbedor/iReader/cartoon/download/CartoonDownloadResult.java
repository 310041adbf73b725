package com.torbedor.iReader.cartoon.download;

import android.graphics.Bitmap;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/**
 * The outcome of fetching one comic page or chapter, sent to the reader and the download lists:
 * which page, its bitmap when decoded, the download state, and the server's code, message and DRM
 * status when it failed.
 */
public class CartoonDownloadResult {

    public String mCartoonId;
    public int mPaintId;
    /**
     * 0 when the result is about a whole chapter.
     */
    public int mPageId;
    /** The fee type the request was made with. */
    public int mFeeType;
    /**
     * null unless the page was decoded.
     */
    public Bitmap mBitmap;
    public DOWNLOAD_INFO mDOWNLOAD_INFO;
    public int mCode;
    public String mErrorStr;
    /**
     * The DRM status sent with a failure.
     */
    public int mStatus;

    public CartoonDownloadResult(String cartoonId, int paintId, int pageId) {
        mCartoonId = cartoonId;
        mPaintId = paintId;
        mPageId = pageId;
    }
}
