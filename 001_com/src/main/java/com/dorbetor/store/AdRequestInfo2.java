package com.dorbetor.store;

import com.ubixnow.core.bean.UMNEcpmInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One ad request of a slot as it passes through the SDK: what was asked for, the developer's
 * bid info, the strategy, the ad that answered and the values its reports carry.
 */
public class AdRequestInfo2 {
    /**
     * Never null: a new request starts with an empty AdInfo and AdStrategy.
     */
    public AdInfo adInfo = new AdInfo();
    public UMNEcpmInfo ecpmInfo;
    public AdStrategy strategy = new AdStrategy();
    /** The prices of the bids this request received. */
    public final List<Integer> bidPrices = new ArrayList<>();
    /** The ad that answered, once one did. */
    public AdData adData;
    /** The ad object shown for this request. */
    public AdCore adCore;
    /** Set once the request ended with an ad. */
    public volatile boolean finished;
    /** Gets the request's result. */
    public AdLoadCallback callback;
    /**
     * Made with the request and never replaced, so its timing is read without a null check.
     */
    public final Session session = new Session();
    /** The values every report of this request carries (request id, slot id, ...). */
    public HashMap<String, String> reportInfo = new HashMap<>();

    /** What the request asks for: the ad type ("3" native, "8" paster, ...), its style and slot. */
    public static class AdInfo {
        /**
         * Starts empty rather than null; createRequestInfo sets it.
         */
        public String adType = "";
        public int adStyle;
        /**
         * Stays null when the adapter has no developer config; readers check it.
         */
        public AdConfig slot;
    }

    /** The request's session: when each step of it happened. */
    public static class Session {
        public final Timing timing = new Timing();
    }

    /**
     * Concurrent map, so steps may be stamped from different threads.
     */
    public static class Timing {
        /** Step name to its SystemClock.elapsedRealtime(). */
        public final Map<String, Long> timestamps = new ConcurrentHashMap<>();
    }
}
