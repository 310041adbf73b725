package com.torbedor.iReader.Platform.Collection.behavior;

import androidx.collection.ArrayMap;

/**
 * Shelf actions and permission prompts, each reported as a named event through {@link BEvent}.
 */
public final class BehaviorTracker {

    private BehaviorTracker() {
    }

    /** A shelf action with its value. */
    public static void trackEvent(String action, String value) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // Sends only action and value; the six-argument form adds book, position and source.
        map.put("action", nonNull(action));
        map.put("value", nonNull(value));
        BEvent.event("shelf_action", map);
    }

    /** A shelf action with the book and position it concerns. */
    public static void trackEvent(String action, String bookId, String bookName, String position, String value,
                                  String source) {
        // trackEvent and track send identical events; trackSearch differs only in the event name.
        BEvent.event("shelf_action", actionMap(action, bookId, bookName, position, value, source));
    }

    public static void track(String action, String bookId, String bookName, String position, String value,
                             String source) {
        BEvent.event("shelf_action", actionMap(action, bookId, bookName, position, value, source));
    }

    public static void trackSearch(String action, String bookId, String bookName, String position, String value,
                                   String source) {
        BEvent.event("shelf_search", actionMap(action, bookId, bookName, position, value, source));
    }

    /** Shelf sync switched on or off. */
    public static void reportState(boolean enabled) {
        BEvent.event("shelf_sync_state", state(enabled));
    }

    public static void reportPermissionRequest() {
        // Sent with an empty map rather than null, so the event carries no fields.
        BEvent.event("permission_request", new ArrayMap<String, String>());
    }

    public static void reportPermissionResult(boolean granted) {
        BEvent.event("permission_result", state(granted));
    }

    /** The result of the start-up permission prompt. */
    public static void onPermissionResult(boolean granted) {
        // Same state field as reportPermissionResult, but under its own event name, so start-up
        // prompts are counted apart.
        BEvent.event("launch_permission_result", state(granted));
    }

    public static void trackCollectionResult(boolean granted) {
        BEvent.event("collection_permission_result", state(granted));
    }

    public static void trackPhoneStateRequest() {
        BEvent.event("phone_state_request", new ArrayMap<String, String>());
    }

    public static void trackPhoneStateResult(boolean granted) {
        BEvent.event("phone_state_result", state(granted));
    }

    private static ArrayMap<String, String> actionMap(String action, String bookId, String bookName, String position,
                                                      String value, String source) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // Every key is always present, and missing values go out as empty strings.
        map.put("action", nonNull(action));
        map.put("book_id", nonNull(bookId));
        map.put("book_name", nonNull(bookName));
        map.put("pos", nonNull(position));
        map.put("value", nonNull(value));
        map.put("source", nonNull(source));
        return map;
    }

    private static ArrayMap<String, String> state(boolean on) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // granted or enabled becomes "1", otherwise "0".
        map.put("state", on ? "1" : "0");
        return map;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
