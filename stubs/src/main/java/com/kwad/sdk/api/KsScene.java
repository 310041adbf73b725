// Stand-in for the Kuaishou (KS) ad SDK (not served by a registry): the description of one ad request.
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.NativeAdExtraData;

public class KsScene {
    private final long posId;
    private int adNum = 1;
    private NativeAdExtraData nativeAdExtraData;

    private KsScene(long posId) {
        this.posId = posId;
    }

    public long getPosId() {
        return posId;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }

    public void setNativeAdExtraData(NativeAdExtraData data) {
        this.nativeAdExtraData = data;
    }

    public static class Builder {
        private final KsScene scene;

        public Builder(long posId) {
            scene = new KsScene(posId);
        }

        public KsScene build() {
            return scene;
        }
    }
}
