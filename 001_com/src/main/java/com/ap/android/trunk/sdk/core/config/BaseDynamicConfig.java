package com.ap.android.trunk.sdk.core.config;

/**
 * Base of the platforms' dynamic configs; printed as its platform and class names.
 */
public abstract class BaseDynamicConfig implements DynamicConfig {
    @Override
    public String toString() {
        // A platform "x" with config class "y" prints as x(y).
        return platformName() + "(" + configClassName() + ")";
    }
}
