// Stand-in for the BeiZi ad SDK (not served by a registry): a splash ad. A load ends in onAdFailedToLoad; with
// no ad there is nothing to show.
package com.beizi.fusion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    private final AdListener listener;

    public SplashAd(Context context, View skipView, String adUnitId, AdListener listener, long timeout) {
        this.listener = listener;
    }

    public void loadAd(int width, int height) {
        if (listener != null) {
            NoFill.post(() -> listener.onAdFailedToLoad(NoFill.CODE));
        }
    }

    public void show(ViewGroup container) {
    }

    public int getECPM() {
        return 0;
    }

    public void reportNotShow() {
    }

    public void cancel(Context context) {
    }
}
