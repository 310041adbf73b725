/*
 * Holds the mutable state for one ad unit's requests. It keeps three fixed candidate slots (bid,
 * normal and fallback), a map of further slots keyed by integer, and success and failure caches
 * keyed by string. It also holds counters, timing values and the request and session ids. All
 * fields are public and plain except the two caches, which are ConcurrentHashMap and can be shared
 * between threads without outside locking.
 */
package com.dorbetor.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdSessionState {
    /**
     * Both caches are ConcurrentHashMap, so putting a null key or value throws instead of being
     * stored.
     */
    public ConcurrentHashMap<String, CacheAdapterBean> failedCache;
    public AdStrategy strategy;
    public int priority;
    public String adUnitId;
    public Slot bidSlot;
    public Slot normalSlot;
    public Slot fallbackSlot;
    public ConcurrentHashMap<String, CacheAdapterBean> adCache;
    public int cacheMode;
    /**
     * The field starts false, but the constructor sets it to true, so every instance built through
     * it starts enabled.
     */
    public boolean enabled = false;
    public int showCount;
    public int loadCount;
    public int maxCount;
    public HashMap<Integer, Slot> slots;
    public int status;
    public int retryCount;
    public int timeout;
    public Set<Integer> completedEvents;
    public long lastRequestTime;
    public String requestId;
    public String sessionId;

    /**
     * One bidding candidate with its price, rank, serving adapter and bidder configs; bidders
     * starts as an empty list, so callers can add to it without a null check.
     */
    public static class Slot {
        public int price;
        public AdCore adapter;
        public List<AdConfig> bidders = new ArrayList<>();
        public int rank;
    }

    /**
     * Replaces every collection and id with an empty value so readers need no null checks;
     * cacheMode starts at 1, strategy stays null and the numeric counters stay 0.
     */
    public AdSessionState() {
        slots = new HashMap<>();
        bidSlot = new Slot();
        normalSlot = new Slot();
        fallbackSlot = new Slot();
        adCache = new ConcurrentHashMap<>();
        failedCache = new ConcurrentHashMap<>();
        adUnitId = "";
        enabled = true;
        cacheMode = 1;
        completedEvents = new HashSet<>();
        requestId = "";
        sessionId = "";
    }
}
