package com.torbedor.iReader.read.util;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/**
 * Reports touches on the reading page (taps that open the menu, swipes that turn or cancel a
 * page turn) with the screen orientation and the touch points, for the reading UX analysis.
 */
public final class ReadTouchTracker {

    private static final String EVENT_TAP = "read_page_touch";
    private static final String EVENT_SWIPE = "read_page_swipe";

    /**
     * Built eagerly. It holds no state, so one shared instance serves all callers.
     */
    private static final ReadTouchTracker INSTANCE = new ReadTouchTracker();

    private ReadTouchTracker() {
    }

    public static ReadTouchTracker getInstance() {
        return INSTANCE;
    }

    /** "x,y" with whole pixels. */
    public static String formatPoint(float x, float y) {
        // Rounds each coordinate to the nearest pixel, with halves going up: (10.4, 20.5) gives
        // "10,21".
        return Math.round(x) + "," + Math.round(y);
    }

    /** A single tap: orientation ("竖屏"/"横屏"), what it did, where it was. */
    public void trackEvent(String orientation, String action, String point) {
        // An exception while building or sending is dropped, so a report cannot throw into the
        // touch handling.
        try {
            JSONObject props = new JSONObject();
            props.put("orientation", orientation);
            props.put("action", action);
            props.put("point", point);
            SensorsDataHelper.track(EVENT_TAP, props);
        } catch (Exception ignored) {
        }
    }

    /** A swipe: orientation, what it did, start and end points. */
    public void trackSwipeEvent(String orientation, String action, String startPoint, String endPoint) {
        try {
            JSONObject props = new JSONObject();
            props.put("orientation", orientation);
            props.put("action", action);
            props.put("start_point", startPoint);
            props.put("end_point", endPoint);
            SensorsDataHelper.track(EVENT_SWIPE, props);
        } catch (Exception ignored) {
        }
    }
}
