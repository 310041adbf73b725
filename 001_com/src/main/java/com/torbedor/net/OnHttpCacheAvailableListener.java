package com.torbedor.net;

/**
 * Asked by {@link HttpChannel} whether cached data may be used; rejected data is deleted.
 */
public interface OnHttpCacheAvailableListener {
    boolean isCacheAvailable(String cacheData);
}
