/*
 * A KeyValueStore that keeps nothing: get always returns null, while put and clear do nothing.
 */
package com.miui.zeus.mimo.sdk;

public class EmptyCache implements KeyValueStore {
    @Override
    public CacheEntry get(String key) {
        return null;
    }

    @Override
    public void put(String key, CacheEntry value) {
    }

    @Override
    public void clear() {
    }
}
