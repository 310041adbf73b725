/*
 * Holds one shared four-thread pool, with threads named from the "ad_cache_" prefix, created when
 * the class loads.
 */
package com.galtedor.adsdk.comm.executor;

import java.util.concurrent.ExecutorService;

public class CacheExecutor {

    public static final ExecutorService cacheExecutor = ThreadPools.newFixedPool("ad_cache_", 4);

    public static ExecutorService getCacheExecutor() {
        return cacheExecutor;
    }
}
