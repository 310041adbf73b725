package com.ap.android.trunk.sdk.ad;

import com.ap.android.trunk.sdk.ad.utils.AdConfigHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One ad slot's config: the slot info from the remote config, the placements to request for it
 * (from its "placements" list, in order), and the delay before an ad's close button shows.
 */
public class AdConfig {
    /**
     * Milliseconds, while the config key is in seconds. This is also used when max_load_interval
     * is missing, not a number, or not above 0.
     */
    private static final double DEFAULT_MAX_LOAD_INTERVAL_MS = 3000;

    /**
     * How long, in milliseconds, an ad waits before its close button shows; 0 shows it at once.
     */
    public static final class CloseDelay {
        private final int delay;

        public CloseDelay(int delay) {
            this.delay = delay;
        }

        public int getDelay() {
            return delay;
        }
    }

    public final Map<String, Object> slotInfo;
    public final String adId;
    public final CloseDelay closeDelay;
    public final List<APAdPlacement> placements = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public AdConfig(Map<String, Object> slotInfo) {
        this.slotInfo = slotInfo;
        // String.valueOf keeps a numeric id as text, so 1024 becomes "1024". A missing id leaves
        // adId null, and every placement is then built with null.
        this.adId = slotInfo == null || slotInfo.get("placement_id") == null
                ? null : String.valueOf(slotInfo.get("placement_id"));
        Object delay = slotInfo == null ? null : slotInfo.get("close_delay");
        // A missing or non-numeric close_delay gives 0. A fractional value is truncated, so 1500.9
        // gives 1500.
        this.closeDelay = new CloseDelay(delay instanceof Number ? ((Number) delay).intValue() : 0);
        Object list = slotInfo == null ? null : slotInfo.get("placements");
        if (list instanceof List) {
            // Read once here, so every placement of the slot shares this channel, the ad id and
            // the same CloseDelay object.
            Object channel = slotInfo.get("integration_channel_id");
            for (Object item : (List<Object>) list) {
                // Entries that are not maps are skipped, so placements can be shorter than the
                // config list.
                if (item instanceof Map) {
                    placements.add(new APAdPlacement(adId, adId, channel == null ? null : String.valueOf(channel),
                            (Map<String, Object>) item, closeDelay));
                }
            }
        }
    }

    /**
     * The config of a slot from the remote config, or null when it has none.
     */
    public static AdConfig fromSlotId(String slotId) {
        AdConfigHelper.init();
        Map<String, Object> slot = AdConfigHelper.getConfigMap(slotId);
        return slot == null ? null : new AdConfig(slot);
    }

    public static AdConfig fromConfig(Map<String, Object> slotInfo) {
        return slotInfo == null ? null : new AdConfig(slotInfo);
    }

    /**
     * The slot's "max_load_interval" in seconds, as milliseconds; 3000 when unset.
     */
    public double getMaxLoadInterval() {
        Object seconds = slotInfo == null ? null : slotInfo.get("max_load_interval");
        // For example, 2.5 gives 2500.0, while 0 or -1 gives 3000.
        return seconds instanceof Number && ((Number) seconds).doubleValue() > 0
                ? ((Number) seconds).doubleValue() * 1000 : DEFAULT_MAX_LOAD_INTERVAL_MS;
    }

    public boolean hasLoadedPlacement() {
        return getLoadedPlacement() != null;
    }

    /**
     * The first placement, in config order, whose load succeeded.
     */
    public APAdPlacement getLoadedPlacement() {
        for (APAdPlacement placement : placements) {
            if (placement.isLoadSuccess()) {
                return placement;
            }
        }
        return null;
    }

    /**
     * Placements still waiting for an answer: not failed, not loaded, not failed to build.
     */
    public List<APAdPlacement> getPendingPlacements() {
        // The shared empty list cannot be changed, so callers must not add to the result.
        if (placements.isEmpty()) {
            return Collections.emptyList();
        }
        List<APAdPlacement> pending = new ArrayList<>();
        for (APAdPlacement placement : placements) {
            APAdPlacement.APAdPlacementLoadState state = placement.loadState;
            if (state == APAdPlacement.APAdPlacementLoadState.None
                    || state == APAdPlacement.APAdPlacementLoadState.Requesting
                    || state == APAdPlacement.APAdPlacementLoadState.Fill) {
                pending.add(placement);
            }
        }
        return pending;
    }
}
