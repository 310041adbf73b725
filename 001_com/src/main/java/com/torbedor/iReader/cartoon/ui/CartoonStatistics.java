package com.torbedor.iReader.cartoon.ui;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Counts comic reader and download events in the behaviour log.
 */
public final class CartoonStatistics {

    /**
     * Static helpers only; never instantiated.
     */
    private CartoonStatistics() {
    }

    /** Logs the event with the chapter (paint) it concerns. */
    public static void logEvent(String event, int paintId) {
        // The chapter id goes into the log as a decimal string.
        BEvent.event(event, String.valueOf(paintId));
    }
}
