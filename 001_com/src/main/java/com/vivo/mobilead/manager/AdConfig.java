package com.vivo.mobilead.manager;

/**
 * Switches of the ad SDK that the ad server's config sets. With no config fetched, HttpDNS is off
 * (0).
 */
public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    /**
     * Final and never set, so getHttpDnsSwitch always answers 0.
     */
    private final int httpDnsSwitch = 0;

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public int getHttpDnsSwitch() {
        return httpDnsSwitch;
    }
}
