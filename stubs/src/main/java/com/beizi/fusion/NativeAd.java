// Stand-in for the BeiZi ad SDK (not served by a registry): a template native ad. A load ends in onAdFailed.
package com.beizi.fusion;

import android.content.Context;

public class NativeAd {
    private final NativeAdListener listener;

    public NativeAd(Context context, String adUnitId, NativeAdListener listener, long timeout, int modelType) {
        this.listener = listener;
    }

    public void loadAd(float widthDp, float heightDp) {
        if (listener != null) {
            NoFill.post(() -> listener.onAdFailed(NoFill.CODE));
        }
    }

    public int getECPM() {
        return 0;
    }

    public void destroy() {
    }
}
