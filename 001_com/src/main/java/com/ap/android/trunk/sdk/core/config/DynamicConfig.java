package com.ap.android.trunk.sdk.core.config;

/**
 * How an ad platform of the SDK names itself for dynamic loading: its platform name and the
 * class of its SDK config.
 */
public interface DynamicConfig {
    String platformName();

    String configClassName();
}
