// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): the SDK manager. It is never started here, so it holds
// an empty config.
package com.ubixnow.core.api;

public class UMNAdManager {
    private static final UMNAdManager INSTANCE = new UMNAdManager();
    public UMNAdConfig mConfig = new UMNAdConfig();

    public static UMNAdManager getInstance() {
        return INSTANCE;
    }
}
