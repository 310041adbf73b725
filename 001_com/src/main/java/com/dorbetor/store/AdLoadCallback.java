package com.dorbetor.store;

import com.ubixnow.core.utils.error.ErrorInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of the callbacks that hand a request's results and ad events to the developer. Each event
 * id that was handed on is kept in {@link #states}, so once-only events (load 1, exposure 2,
 * click 3, close 4, error 5) reach the developer at most once; every event is reported through
 * {@link StatusReporter}.
 */
public abstract class AdLoadCallback {
    /** Two clicks closer than this are one double click. */
    private static final long DOUBLE_CLICK_MS = 1000L;

    /**
     * Synchronized so ids may be added and checked from any thread.
     */
    public final Set<Integer> states = Collections.synchronizedSet(new HashSet<Integer>());

    public boolean hasState(int state) {
        return states.contains(state);
    }

    public void onAdLoadSuccess(AdRequestInfo2 requestInfo, AdData adData) {
    }

    public void onError(AdRequestInfo2 requestInfo, ErrorInfo error) {
    }

    public void reportLoaded(AdRequestInfo2 requestInfo, AdData adData) {
        // requestInfo must not be null; its reportInfo may be.
        report("ad_load_success", requestInfo.reportInfo, adData, null);
    }

    public void reportLoaded(AdRequestInfo2.AdInfo adInfo, AdData adData) {
        // The event name ends with the ad type, so each type is counted apart.
        report("ad_load_success_" + adInfo.adType, null, adData, null);
    }

    public void reportError(AdRequestInfo2.AdInfo adInfo, ErrorInfo error) {
        // error and adInfo must not be null.
        HashMap<String, String> params = StatusReporter.buildParams(error.code, error.msg, adInfo.adType);
        StatusReporter.report("ad_load_fail", params);
    }

    public void reportExposure(Map<String, String> reportInfo, AdData ad, boolean repeated) {
        report(repeated ? "ad_repeat_exposure" : "ad_exposure", reportInfo, ad, null);
    }

    /**
     * bidInfo must not be null; price and rank go in last, so they win any clash with other keys.
     */
    public void reportResult(Map<String, String> reportInfo, BidInfo bidInfo, AdData ad, boolean repeated) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("price", String.valueOf(bidInfo.price));
        extra.put("rank", String.valueOf(bidInfo.rank));
        report(repeated ? "ad_repeat_exposure" : "ad_exposure", reportInfo, ad, extra);
    }

    /** clickType 0 is a click, 1 a repeated click, 2 a double click. */
    public void reportClick(Map<String, String> reportInfo, AdData ad, int clickType) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("click_type", String.valueOf(clickType));
        report("ad_click", reportInfo, ad, extra);
    }

    /** The price handed to the developer: the platform's bid, or the ad's bidding ecpm when it has none. */
    public int resolveEcpm(AdRequestInfo2 requestInfo, AdData adData, int price) {
        // A price of 0 or below counts as none: price 0 with biddingEcpm 120 gives 120.
        return price > 0 ? price : adData.biddingEcpm;
    }

    /** Rank of the price among the request's bids: 1 plus the number of higher bids. */
    public int getBiddingRank(AdRequestInfo2 requestInfo, AdData ad, int price) {
        // Ties do not push the rank down: bids 300, 200, 200 with price 200 give rank 2.
        int rank = 1;
        // Locks the collection itself, so code that changes it must hold the same lock.
        synchronized (requestInfo.bidPrices) {
            for (int bid : requestInfo.bidPrices) {
                if (bid > price) {
                    rank++;
                }
            }
        }
        return rank;
    }

    /** Whether this click came within the double-click interval of the ad's previous one; records the click. */
    public boolean isClickBlocked(AdData ad) {
        long now = System.currentTimeMillis();
        // The first click sees lastClickTime 0 and a huge gap. Clicks at 5000 and 5800 ms: 800 <
        // 1000, a double click.
        ad.doubleClick = now - ad.lastClickTime < DOUBLE_CLICK_MS;
        // Each call records its time, so a run of clicks 900 ms apart are all double clicks.
        ad.lastClickTime = now;
        return ad.doubleClick;
    }

    /** A repeated click reaches the developer again unless it was a double click. */
    public boolean shouldNotifyClick(AdData ad) {
        // Reads the flag left by the latest isClickBlocked, which must be called first.
        return !ad.doubleClick;
    }

    private static void report(String event, Map<String, String> reportInfo, AdData ad, Map<String, String> extra) {
        HashMap<String, String> params = new HashMap<>();
        if (reportInfo != null) {
            params.putAll(reportInfo);
        }
        // Slot and platform ids override same-named keys of reportInfo; extra then overrides both.
        AdConfig config = ad == null ? null : ad.getBaseAdConfig();
        if (config != null) {
            params.put("slot_id", String.valueOf(config.slotId));
            if (config.source != null) {
                params.put("platform_id", String.valueOf(config.source.platformId));
            }
        }
        if (extra != null) {
            params.putAll(extra);
        }
        StatusReporter.report(event, params);
    }
}
