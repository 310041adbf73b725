// Stand-in for the BeiZi ad SDK (not served by a registry): a self-rendered native ad request. A load ends in onAdFailed.
package com.beizi.fusion;

import android.content.Context;

public class NativeUnifiedAd {
    private final NativeUnifiedAdListener listener;

    public NativeUnifiedAd(Context context, String adUnitId, NativeUnifiedAdListener listener, long timeout, int adType) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            NoFill.post(() -> listener.onAdFailed(NoFill.CODE));
        }
    }

    public void destroy() {
    }
}
