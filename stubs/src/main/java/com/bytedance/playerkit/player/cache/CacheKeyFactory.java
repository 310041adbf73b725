// Stand-in for the Volcengine PlayerKit (not served by a registry): makes the cache key of a url.
package com.bytedance.playerkit.player.cache;

public interface CacheKeyFactory {
    String generateCacheKey(String url);
}
