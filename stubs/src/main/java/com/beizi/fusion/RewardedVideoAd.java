// Stand-in for the BeiZi ad SDK (not served by a registry): a rewarded video. A load ends in
// onRewardedVideoAdFailedToLoad; with no ad it is never loaded.
package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;

public class RewardedVideoAd {
    private final RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String adUnitId, RewardedVideoAdListener listener, long timeout, int orientation) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            NoFill.post(() -> listener.onRewardedVideoAdFailedToLoad(NoFill.CODE));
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
