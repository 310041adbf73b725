package com.dorbetor.store;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The waterfall strategy of one request: whether and when the fallback floor is requested, its
 * sources, and the cache that keeps fallback loaders which loaded but were not shown.
 */
public class AdStrategy {
    public boolean fallbackEnabled;
    /** Delay in ms before the fallback floor is requested. */
    public long fallbackDelay;
    /** The fallback floor's sources; null when the strategy has none. */
    public Slot fallbackSlot;
    /** Prefix of the fallbackCache keys, which end in the source's slot id. */
    public String cacheKeyPrefix = "";
    /**
     * Concurrent map, so loaders may be cached and taken from different threads; a key is
     * cacheKeyPrefix plus the source's slot id.
     */
    public ConcurrentHashMap<String, CacheAdapterBean> fallbackCache = new ConcurrentHashMap<>();

    /** One floor of the waterfall: the sources requested together. */
    public static class Slot {
        /**
         * Never null by default, so a floor without sources is iterated as zero configs.
         */
        public List<AdConfig> configs = new ArrayList<>();
    }
}
