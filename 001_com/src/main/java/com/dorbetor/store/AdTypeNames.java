package com.dorbetor.store;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Display names of the ad platforms, by platform id, for logs and for the platform name handed to
 * the developer. A platform without a registered name is named by its id.
 */
public final class AdTypeNames {
    public static final PlatformNames platforms = new PlatformNames();

    private AdTypeNames() {
    }

    public static final class PlatformNames {
        /**
         * Concurrent map, so names can be registered while other threads look them up.
         */
        private final Map<String, String> names = new ConcurrentHashMap<>();

        public void register(String platformId, String name) {
            names.put(platformId, name);
        }

        public String nameOf(String platformId) {
            String name = platformId == null ? null : names.get(platformId);
            // A missing or empty name falls back to the id itself; a null id gives null.
            return TextUtils.isEmpty(name) ? platformId : name;
        }

        public static String getName(String platformId) {
            return platforms.nameOf(platformId);
        }
    }
}
