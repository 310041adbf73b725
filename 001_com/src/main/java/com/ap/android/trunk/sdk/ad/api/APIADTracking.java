/*
 * Parses an ad's tracking JSON into URL lists keyed by event, plus a map of video progress
 * percentages to URL arrays. parse reads each standard event as a top-level array named by its
 * key. It reads video events and numeric progress keys from a nested "video" object. getEventUrls
 * serves the stored lists later. Entries build up across repeated parse calls, because the event
 * map is never cleared.
 */
package com.ap.android.trunk.sdk.ad.api;

import androidx.annotation.Nullable;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class APIADTracking {

    private final static String TAG = APIADTracking.class.getSimpleName();
    /**
     * Each constant carries the JSON key under which its tracking URLs appear.
     */
    public enum API_TRACK_EVENT {
        LOAD_SUCCESS("load_success"),
        SDK_AD_LOAD_FAIL("load_fail"),

        // 展示
        IMPRESSION("impression"),
        // 点击
        CLICK("click"),

        CLICK_CLICK("click_click"),

        // 跳转开始
        DL_JUMP_START("deeplink_begin"),
        // 不支持跳转
        DL_UNABLE_JUMP("deeplink_unable"),
        // 跳转成功
        DL_JUMP_SUCCESS("deeplink_success"),
        // 跳转失败
        DL_JUMP_FAILURE("deeplink_fail"),

        DOWNLOAD_BEGIN("download_begin"),
        DOWNLOAD_END("download_end"),
        INSTALL_BEGIN("install_begin"),
        INSTALL_END("install_end"),

        VIDEO_START("start"),
        VIDEO_COMPLETE("complete"),
        VIDEO_END_CARD("endcard");//视频

        String key;

        API_TRACK_EVENT(String key) {
            this.key = key;
        }
        private String getKey(){
            return key;
        }
    }

    /**
     * These events are read as top-level keys; VIDEO_EVENTS are read only inside the "video"
     * object.
     */
    private static API_TRACK_EVENT[] STANDARD_EVENTS = new API_TRACK_EVENT[] {
            API_TRACK_EVENT.LOAD_SUCCESS,
            API_TRACK_EVENT.SDK_AD_LOAD_FAIL,
            API_TRACK_EVENT.CLICK,
            API_TRACK_EVENT.CLICK_CLICK,
            API_TRACK_EVENT.DL_JUMP_START,
            API_TRACK_EVENT.DL_UNABLE_JUMP,
            API_TRACK_EVENT.DL_JUMP_SUCCESS,
            API_TRACK_EVENT.DL_JUMP_FAILURE,
            API_TRACK_EVENT.IMPRESSION,
            API_TRACK_EVENT.DOWNLOAD_BEGIN,
            API_TRACK_EVENT.DOWNLOAD_END,
            API_TRACK_EVENT.INSTALL_BEGIN,
            API_TRACK_EVENT.INSTALL_END
    };

    private static API_TRACK_EVENT[] VIDEO_EVENTS = new API_TRACK_EVENT[] {
            API_TRACK_EVENT.VIDEO_START,
            API_TRACK_EVENT.VIDEO_COMPLETE,
            API_TRACK_EVENT.VIDEO_END_CARD
    };

    /**
     * Only events found while parsing get an entry, so getEventUrls returns null for the rest.
     */
    private Map<API_TRACK_EVENT, TrackingUrlsBean> eventUrls = new HashMap<>();

    private void putUrls(API_TRACK_EVENT key, TrackingUrlsBean value) {
        // A null bean from a failed parse is ignored, leaving any earlier entry for that event in
        // place.
        if (key == null || value == null) {
            return;
        }

        eventUrls.put(key, value);
    }

    public static class TrackingUrlsBean implements Serializable {
        List<String> urls;

        private void clear() {
            if (null != urls) {
                urls.clear();
            }
        }

        private List<String> getUrls() {
            return urls;
        }
    }

    private static TrackingUrlsBean parseUrls(@Nullable JSONObject obj) {
        return parseUrlsByKey(obj, "urls");
    }

    private static TrackingUrlsBean parseUrlArray(@Nullable JSONArray array) {
        // A null or empty array gives null; if any element cannot be read as a string, the whole
        // list is dropped and null is returned.
        TrackingUrlsBean bean = null;
        try {
            if (array != null && array.length() > 0) {
                bean = new TrackingUrlsBean();
                bean.urls = new ArrayList<>();

                for (int i = 0; i < array.length(); ++i) {
                    String url = array.getString(i);
                    bean.urls.add(url);
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "generate tracking failed: ", e);
            return null;
        }
        return bean;
    }

    private static TrackingUrlsBean parseUrlsByKey(@Nullable JSONObject obj, String key) {
        // Unlike parseUrlArray, a present object with the key missing yields a bean with an empty
        // list. So every video event gets an entry whenever "video" exists.
        TrackingUrlsBean bean = null;
        try {
            if (obj != null) {
                bean = new TrackingUrlsBean();
                bean.urls = new ArrayList<>();
                JSONArray array = obj.optJSONArray(key);

                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        String url = array.getString(i);
                        bean.urls.add(url);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "generate tracking failed: ", e);
            return null;
        }
        return bean;
    }
    

    /**
     * Stays null until a "video" object is parsed, and maps a percentage to the raw JSONArray of
     * URLs.
     */
    HashMap<Integer, Object> progressUrls;

    public final void parse(@Nullable JSONObject trackingObj) {

        if (trackingObj == null) {
            return;
        }
        for (API_TRACK_EVENT key : APIADTracking.STANDARD_EVENTS) {
            JSONArray array = trackingObj.optJSONArray(key.getKey());
            // For example, {"click":["a","b"]} stores CLICK as [a, b], while an empty or missing
            // array stores nothing.
            if (array != null && array.length()>0 ) {
                TrackingUrlsBean bean = parseUrlArray(array);
                putUrls(key, bean);
            }
        }
        JSONObject videoObj = trackingObj.optJSONObject("video");
        if (videoObj != null) {
            for (API_TRACK_EVENT event : VIDEO_EVENTS) {
                TrackingUrlsBean bean = parseUrlsByKey(videoObj, event.getKey());
                putUrls(event, bean);
            }

            // Numeric keys 1..100 hold the video progress tracking urls
            HashMap<Integer, Object> progressUrls = new HashMap<>();
            Iterator iterator = videoObj.keys();
            while (iterator.hasNext()) {
                Object progressObj = iterator.next();
                try {
                    // Keys that are not numbers, such as "start", stay Strings and are skipped
                    // below.
                    progressObj = Integer.parseInt((String) progressObj);
                } catch (Exception ignored) {
                }
                Integer progress = null;
                // Keeps keys from 1 to 100: "50" is stored under 50, while "0" and "150" are
                // dropped.
                if (!(progressObj instanceof String) && (progress = (Integer) progressObj) > 0 && progress <= 100) {
                    try {
                        // A numeric key whose value is not an array is skipped silently.
                        progressUrls.put((Integer) progressObj, videoObj.getJSONArray(String.valueOf(progressObj)));
                    } catch (Exception ignored) {
                    }
                }
            }
            // Replaces any earlier progress map, but only when this JSON has a "video" object.
            this.progressUrls = progressUrls;
        }
    }
    private HashMap<Integer, Object> getProgressUrls() {
        return progressUrls;
    }

    public final TrackingUrlsBean getEventUrls(API_TRACK_EVENT key) {
        return eventUrls.get(key);
    }

}
