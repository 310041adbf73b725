package cn.jy.ad.code;

/** Called by {@link SdkInitializer} once the SDK is ready: the config is loaded for the waiting slots. */
public final class InitCallback {
    public final AdConfigManager manager;

    public InitCallback(AdConfigManager manager) {
        this.manager = manager;
    }

    /**
     * appKey is assigned before the cached config loads; this order is kept.
     */
    public void onReady() {
        manager.appKey = AdCache.appKeyRaw;
        manager.loadCachedConfig(false);
    }
}
