package com.torbedor.net.httpCache;

/** Answer of an {@link HttpCacheManager} request. */
public interface UIHttpCacheEventListener {

    /** Where the data came from. */
    enum From {
        /**
         * CACHE is also reported when an older file stands in for a failed request.
         */
        CACHE,
        NET
    }

    /**
     * @param keyForCache  the name of the cache file
     * @param responseType the type of objData, or Error when there is none
     */
    void onUIHttpEvent(String url, String keyForCache, HttpCacheResponseType responseType, Object objData, From from);
}
