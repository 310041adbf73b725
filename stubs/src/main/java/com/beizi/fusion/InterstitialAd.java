// Stand-in for the BeiZi ad SDK (not served by a registry): an interstitial ad. A load ends in onAdFailed; with
// no ad it is never loaded and there is nothing to show.
package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    private final InterstitialAdListener listener;
    private int adVersion;

    public InterstitialAd(Context context, String adUnitId, InterstitialAdListener listener, long timeout, int modelType) {
        this.listener = listener;
    }

    public void setAdVersion(int adVersion) {
        this.adVersion = adVersion;
    }

    public void loadAd() {
        if (listener != null) {
            NoFill.post(() -> listener.onAdFailed(NoFill.CODE));
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void showAd(Activity activity) {
    }

    public int getECPM() {
        return 0;
    }

    public void destroy() {
    }
}
