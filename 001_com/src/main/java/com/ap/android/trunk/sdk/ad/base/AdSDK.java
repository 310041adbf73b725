package com.ap.android.trunk.sdk.ad.base;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.core.config.DynamicConfig;

/**
 * What one ad platform supplies: its ad classes, its name and version, and its dynamic config.
 * {@link AdManager} finds each platform's subclass by name and builds it with no arguments.
 */
@Keep
public abstract class AdSDK {

    /**
     * Subclasses need a no-argument constructor, since AdManager builds them without arguments.
     */
    public abstract Class<?>[] getClasses();

    public abstract String getVersionName();

    public abstract String getPlatformName();

    public abstract DynamicConfig getDynamicConfig();
}
