package com.torbedor.iReader.DB;

/**
 * Data the web pages hand to the app to keep (the new-user red packet, the welfare widget's
 * data), in their own file.
 */
public class H5CacheStore extends SPHelper {

    private static volatile H5CacheStore instance;

    private H5CacheStore() {
        super("com.torbedor.iReader.SP.h5cache");
    }

    public static H5CacheStore getInstance() {
        if (instance == null) {
            synchronized (H5CacheStore.class) {
                if (instance == null) {
                    instance = new H5CacheStore();
                }
            }
        }
        return instance;
    }

    public void put(String key, String value) {
        setString(key, value);
    }
}
