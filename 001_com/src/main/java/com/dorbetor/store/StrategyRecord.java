package com.dorbetor.store;

/** One stored strategy: the slot id and its strategy body (as the server sent it). */
public class StrategyRecord {
    public String slotId;
    /**
     * Kept as the server's text; it is not parsed here.
     */
    public String body;
}
