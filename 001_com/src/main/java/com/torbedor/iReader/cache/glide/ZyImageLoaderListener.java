package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Answer of a ZyImageLoader request, on the main thread. onResponse gets the image and the url (or,
 * for downloads, the local path) it came from; onError the cause and the placeholder, if any.
 */
public interface ZyImageLoaderListener {
    /**
     * fromCache is always false from ZyImageLoader.
     */
    void onResponse(Bitmap bitmap, String url, boolean fromCache);

    /**
     * url is the requested url; placeholder may be null.
     */
    void onError(Exception e, String url, Drawable placeholder);
}
