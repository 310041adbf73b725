package com.miui.zeus.mimo.sdk;

/** Tracks an event with a text. */
public interface TextTracker {
    void trackRaw(String eventName, String info);

    /**
     * Takes the same arguments as trackRaw: an event name and its text.
     */
    void track2(String eventName, String info);
}
