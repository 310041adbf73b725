package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/**
 * One image request and its result. mCacheKey is the key (local path) the caller asked with;
 * mTaskCacheKey also holds the requested size. After cancelRequest the request's listener is no
 * longer told of the result.
 */
public class ImageContainer {

    public Bitmap mBitmap;
    public final String mRequestTag;
    public final String mCacheKey;
    public final String mTaskCacheKey;
    private ImageListener mListener;
    /**
     * volatile, so a cancel made on one thread is seen by the thread that delivers the result.
     */
    private volatile boolean mCanceled;

    public ImageContainer(Bitmap bitmap, String requestTag, String cacheKey, String taskCacheKey, ImageListener listener) {
        mBitmap = bitmap;
        mRequestTag = requestTag;
        // Null keys are stored as "", so the keys can be compared without null checks.
        mCacheKey = cacheKey == null ? "" : cacheKey;
        mTaskCacheKey = taskCacheKey == null ? "" : taskCacheKey;
        mListener = listener;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getRequestUrl() {
        return mRequestTag;
    }

    public void cancelRequest() {
        mCanceled = true;
        // Dropping the listener also releases what it holds while the load runs on.
        mListener = null;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
