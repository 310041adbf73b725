package com.telrono.advlib.core;

/**
 * A request for ads of one ad slot.
 */
public class AdRequestParam {
    private final String adslotID;

    public AdRequestParam(String adslotID) {
        // A null slot id becomes empty, so getAdslotID never returns null.
        this.adslotID = adslotID == null ? "" : adslotID;
    }

    public String getAdslotID() {
        return adslotID;
    }

    /** The listener of a shown reward video; the player hands it on unchanged. */
    public interface ADRewardVideoListener {
    }
}
