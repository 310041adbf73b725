package cn.jy.ad.code;

/** Answer of {@link AdConfigManager#init}: the slot may be served, or the config failed. */
public interface LoadCallback {
    void success();

    /**
     * code and message say why the config failed; success carries no data.
     */
    void fail(int code, String message);
}
