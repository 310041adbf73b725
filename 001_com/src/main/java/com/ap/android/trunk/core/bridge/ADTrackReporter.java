/*
 * Keeps one ad placement per tag in a static map and forwards render, show, fill, click, deeplink
 * and landing-page events to it. A placement must first be registered with
 * generatePlacmentAndReport, and the same string is later passed as the tag. Events for a null or
 * unregistered tag are dropped without error. markAdPlacmentNotUsed removes the entry, so later
 * events are ignored until the tag is registered again.
 */
package com.ap.android.trunk.core.bridge;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class ADTrackReporter {
    /**
     * Shared by every static method; its keys are the bunitid values passed at registration.
     */
    private static final Map<String, APAdPlacement_v2> map = new HashMap<>();

    public static void reportRender(String tag) {
        if (tag != null && map.containsKey(tag)) {
            map.get(tag).reportRender();
        }
    }

    public static void reportDeeplinkBegin(String tag, String action) {
        if (tag != null && map.containsKey(tag)) {
            map.get(tag).reportAdDeeplinkBegin(action);
        }
    }

    public static void reportDeeplinkSuccess(String tag, String action) {
        if (tag != null && map.containsKey(tag)) {
            map.get(tag).reportAdDeeplinkSuccess(action);
        }
    }

    public static void reportDeeplinkFailed(String tag, String action) {
        if (tag != null && map.containsKey(tag)) {
            map.get(tag).reportAdDeeplinkFailed(action);
        }
    }

    public static void reportDeeplinkUnable(String tag, String action) {
        if (tag != null && map.containsKey(tag)) {
            map.get(tag).reportAdDeeplinkUnable(action);
        }
    }

    public static void reportLpTrack(String tag, String url, List<String> urls) {
        if (tag != null && map.containsKey(tag)) {
            map.get(tag).reportAdLanding(url, urls);
        }
    }

    /**
     * A key already present is left as is, so a second call with the same bunitid neither replaces
     * the placement nor restarts its request timing.
     */
    public static void generatePlacmentAndReport(String bunitid, String testMode, String sdkAdInfo, Map<String, Object> extraMap, boolean needTotalTimeTrack) {
        if (bunitid != null && !map.containsKey(bunitid)) {
            APAdPlacement_v2 placement = new APAdPlacement_v2(bunitid, testMode, sdkAdInfo, extraMap);
            map.put(bunitid, placement);
            // startRequest runs only for a newly created placement, and only when the caller asks
            // for total-time tracking.
            if (needTotalTimeTrack) {
                placement.startRequest();
            }
        }
    }

    public static void reportShow(String tag) {
        if (tag != null && map.containsKey(tag)) {
            map.get(tag).reportImpression();
        }
    }

    public static void reportFill(String tag) {
        if (tag != null && map.containsKey(tag)) {
            map.get(tag).fill();
        }
    }

    /**
     * Removing a tag that was never registered does nothing.
     */
    public static void markAdPlacmentNotUsed(String tag) {
        if (tag != null) {
            map.remove(tag);
        }
    }

    /**
     * Always reports channel 1; the two-argument overload passes whatever channel the caller
     * gives.
     */
    public static void reportClick(String tag) {
        if (tag != null && map.containsKey(tag)) {
            map.get(tag).reportAdClick(1);
        }
    }

    public static void reportClick(String tag, int channel) {
        if (tag != null && map.containsKey(tag)) {
            map.get(tag).reportAdClick(channel);
        }
    }
}
