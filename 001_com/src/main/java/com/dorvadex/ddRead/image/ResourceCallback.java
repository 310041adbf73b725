package com.dorvadex.ddRead.image;

/**
 * Receives a loaded resource.
 */
public interface ResourceCallback<T> {
    /**
     * Called by Glide when the resource is ready, and not called when the load fails.
     */
    void onResourceReady(T resource);
}
