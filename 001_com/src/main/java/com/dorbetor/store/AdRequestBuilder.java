package com.dorbetor.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaders of the platforms the SDK integrates, by adapter key (ad type and platform id). No
 * platform SDK is part of this build, so none is registered unless a caller registers one.
 */
public final class AdRequestBuilder {
    /**
     * Concurrent map, so loaders can be registered and looked up from different threads without a
     * lock.
     */
    private static final Map<String, Class<? extends AdSourceLoader>> LOADERS = new ConcurrentHashMap<>();

    private AdRequestBuilder() {
    }

    /** The key of the loader of an ad type on a platform. */
    public static String adapterKey(String adType, String platformId) {
        // Example: ad type "3" on platform "12" gives the key "3_12".
        return adType + "_" + platformId;
    }

    public static void register(String adapterKey, Class<? extends AdSourceLoader> loaderClass) {
        LOADERS.put(adapterKey, loaderClass);
    }

    /** Whether any loader of the platform is registered. */
    public static boolean hasPlatform(String platformId) {
        // Linear scan: a platform counts as present when a loader of any ad type is registered for
        // it.
        for (String key : LOADERS.keySet()) {
            if (key.endsWith("_" + platformId)) {
                return true;
            }
        }
        return false;
    }

    /** A new loader for the key, or null when no loader is registered for it. */
    public static AdSourceLoader createLoader(String adapterKey) {
        Class<? extends AdSourceLoader> loaderClass = adapterKey == null ? null : LOADERS.get(adapterKey);
        if (loaderClass == null) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor; any failure to build is logged and
            // treated as no loader.
            return loaderClass.newInstance();
        } catch (Exception e) {
            AdLog.logException(e);
            return null;
        }
    }
}
