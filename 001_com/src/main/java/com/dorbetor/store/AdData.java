package com.dorbetor.store;

/**
 * A loaded ad of one source: its config, the platform adapter that loaded it, and the material
 * check results that decide whether it may be shown.
 *
 * @param <T> the platform adapter type
 */
public class AdData<T> {
    /**
     * Null until set; report() then leaves out the slot and platform ids.
     */
    private AdConfig baseAdConfig;
    private T absBaseAdapter;
    /** 0 passed; 1 under review, 2 video filtered, 3 review error, 4 rejected, 5 not ready, 6 exception, 7 bad material. */
    public int checkMaterialStatus;
    public boolean isMaterialTypeVideo;
    /** 1 all filtered by floor price, 2 unknown exception, 3 render mode mismatch. */
    public int nativeException;
    /**
     * resolveEcpm falls back to this when the platform gives no price.
     */
    public int biddingEcpm;
    /** Time of the last click, for double-click detection. */
    public long lastClickTime;
    /** Whether the last click came too soon after the one before. */
    public boolean doubleClick;
    /** Image url of the feedback material. */
    public String feedbackImgUrl;

    public AdConfig getBaseAdConfig() {
        return baseAdConfig;
    }

    public void setBaseAdConfig(AdConfig baseAdConfig) {
        this.baseAdConfig = baseAdConfig;
    }

    public T getAbsBaseAdapter() {
        return absBaseAdapter;
    }

    public void setAbsBaseAdapter(T absBaseAdapter) {
        this.absBaseAdapter = absBaseAdapter;
    }

    public void setBiddingEcpm(int biddingEcpm) {
        this.biddingEcpm = biddingEcpm;
    }
}
