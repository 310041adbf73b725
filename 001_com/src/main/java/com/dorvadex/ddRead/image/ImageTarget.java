package com.dorvadex.ddRead.image;

/**
 * Receives a loaded resource at the size the request was resized to.
 */
public interface ImageTarget<T> {
    /**
     * Called by Glide when the bitmap is ready, and not called when the load fails.
     */
    void onResourceReady(T resource);
}
