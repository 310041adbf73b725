package com.galtedor.adsdk.video;

import android.util.SparseArray;

/** The reward ads waiting to be shown, by the key the reward screen gets in its "ad_key" extra. */
public final class RewardAdCache {
    private static final RewardAdCache INSTANCE = new RewardAdCache();
    /**
     * SparseArray is not thread-safe, so every access goes through the synchronized methods.
     */
    private final SparseArray<RewardVideoAdData> ads = new SparseArray<>();

    private RewardAdCache() {
    }

    public static RewardAdCache getInstance() {
        return INSTANCE;
    }

    public synchronized RewardVideoAdData get(int key) {
        return ads.get(key);
    }

    public synchronized void put(int key, RewardVideoAdData adData) {
        // A put with a key already present replaces that ad.
        ads.put(key, adData);
    }
}
