/*
 * Contract for a cache that maps string keys to CacheEntry values and can be emptied in one call.
 */
package com.miui.zeus.mimo.sdk;

public interface KeyValueStore {
    CacheEntry get(String key);

    void clear();

    void put(String key, CacheEntry cacheEntry);
}
