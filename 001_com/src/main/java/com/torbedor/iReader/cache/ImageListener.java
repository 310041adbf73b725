package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * Answer of an image request of ImageLoaderBase / VolleyLoader. onResponse comes first with an
 * empty container and isImmediate true while the image is being fetched, then with the bitmap.
 */
public interface ImageListener {
    /**
     * isImmediate is false from ImageLoadTask, which sends only the final answer.
     */
    void onResponse(ImageContainer response, boolean isImmediate);

    /**
     * Sent instead of the image answer, never after it.
     */
    void onErrorResponse(ErrorVolley error);
}
