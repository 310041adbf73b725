package com.telrono.advlib.__remote__.framework.config;

import com.telrono.advlib.__remote__.framework.config.bean.BonusConfig;

/**
 * The SDK's own config: whether win and loss notices are traced, and the reward settings. Until a
 * config is fetched (no config server is set) tracing is off and there are no reward settings.
 */
public final class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    private volatile boolean traceEnabled;
    private volatile BonusConfig bonusConfig;

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    /** Takes the values of a fetched config. */
    public void update(boolean traceEnabled, BonusConfig bonusConfig) {
        // Two separate volatile writes. A reader between them may see the new trace flag with the
        // old reward settings.
        this.traceEnabled = traceEnabled;
        this.bonusConfig = bonusConfig;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    /**
     * This is null until a config has been taken.
     */
    public BonusConfig getBonusConfig() {
        return bonusConfig;
    }
}
