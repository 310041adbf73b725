package com.torbedor.iReader.adThird;

import android.text.TextUtils;

/**
 * Whether ads run in this launch: not on the first start after install (no version stored yet),
 * and the ad SDK starts once, when a tab is first switched after the start.
 */
public final class AdThirdManager {

    public static final AdThirdManager INSTANCE = new AdThirdManager();

    private volatile String lastVersion;
    private volatile boolean sdkInitRequested;

    private AdThirdManager() {
    }

    /**
     * The app version stored before this start; "" on the first start after install.
     */
    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    /**
     * Ads are blocked on the first start after install.
     */
    public boolean isAdBlocked() {
        // A null value means not set yet and does not block; only a stored empty string does.
        return lastVersion != null && TextUtils.isEmpty(lastVersion);
    }

    /**
     * True the first time it is asked while ads are not blocked; false afterwards.
     */
    public synchronized boolean needInitSdk() {
        // While ads are blocked the flag stays unset, so the one true answer is kept for a later
        // launch state that is not blocked.
        if (sdkInitRequested || isAdBlocked()) {
            return false;
        }
        sdkInitRequested = true;
        return true;
    }
}
