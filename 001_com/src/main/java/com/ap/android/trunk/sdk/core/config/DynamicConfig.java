package com.ap.android.trunk.sdk.core.config;

/**
 * How an ad platform of the SDK names itself for dynamic loading: its platform name and the
 * class of its SDK config.
 */
public interface DynamicConfig {
    /**
     * Also the first part of BaseDynamicConfig's toString.
     */
    String platformName();

    String configClassName();

    /**
     * The platform's type code; 0 for a platform that gives none.
     */
    default int platformType() {
        return 0;
    }
}
