/*
 * Returns the publisher ID held in the SDK's shared configuration, through a static method
 * reachable from bridge code.
 */
package com.ap.android.trunk.core.bridge;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.core.config.SdkConfigManager;

@Keep
public class APConfig {
    /**
     * 获取媒体id
     *
     */
    public static String getPublisherID() {
        return SdkConfigManager.getConfig(SdkConfigManager.INSTANCE).getAdConfig().getPublisherId();
    }
}
