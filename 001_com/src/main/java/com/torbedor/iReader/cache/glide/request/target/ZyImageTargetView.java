package com.torbedor.iReader.cache.glide.request.target;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A target that draws a loaded image itself instead of an ImageView. ZyImageLoader hands it the
 * default image first (isDrawDefault set), then the loaded one, or the default again after a failure.
 */
public abstract class ZyImageTargetView {

    /**
     * The context is used to decode default resources.
     */
    private final Context mContext;

    public ZyImageTargetView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * bitmap is null when no default was given; path is the requested url.
     */
    public abstract void setImageBitmap(Bitmap bitmap, String path, boolean isDrawDefault);
}
