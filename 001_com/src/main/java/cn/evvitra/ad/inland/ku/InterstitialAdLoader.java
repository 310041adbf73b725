package cn.evvitra.ad.inland.ku;

import android.app.Activity;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;

/**
 * KU 插屏广告加载
 */
public class InterstitialAdLoader extends KuAdLoader {
    /**
     * Takes an Activity, as AdLoader2 needs one for interstitial loads.
     */
    public InterstitialAdLoader(Activity context, EvvitraAdapterADConfig adConfig, EvvitraBiddingActionListener listener) {
        super(context, adConfig, listener);
    }

    /** Shows the loaded interstitial over the activity; without a loaded ad nothing is shown. */
    public void showAd(Activity activity) {
        // With no ad loaded nothing is reported, not even a failure.
        if (loaded && activity != null && listener != null) {
            listener.onAdShow();
        }
    }
}
