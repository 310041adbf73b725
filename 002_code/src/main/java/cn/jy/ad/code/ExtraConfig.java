package cn.jy.ad.code;

/** Extra config that the host app sends with every ad request: JSON array text, or null. */
public final class ExtraConfig {
    /**
     * volatile so a value set on one thread is seen on the request threads.
     */
    public static volatile String extraConfig;

    private ExtraConfig() {
    }
}
