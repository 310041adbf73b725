// Stand-in for the Kuaishou (KS) ad SDK (not served by a registry): extra settings of a native ad request.
package com.kwad.sdk.api.model;

public class NativeAdExtraData {
    private boolean enableShake;

    public NativeAdExtraData setEnableShake(boolean enableShake) {
        this.enableShake = enableShake;
        return this;
    }
}
