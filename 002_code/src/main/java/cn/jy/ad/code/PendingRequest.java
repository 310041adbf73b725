package cn.jy.ad.code;

/** A slot request that waits for the config fetch; resolved again once the fetch succeeds. */
public final class PendingRequest {
    public final AdConfigManager manager;
    public final String adSlotId;
    public final LoadCallback callback;

    public PendingRequest(AdConfigManager manager, String adSlotId, LoadCallback callback) {
        this.manager = manager;
        this.adSlotId = adSlotId;
        this.callback = callback;
    }

    /**
     * Resolves the slot again with the same callback; the fetch result itself isn't passed on.
     */
    public void success() {
        AdConfigManager.resolveFor(manager, adSlotId, callback);
    }
}
