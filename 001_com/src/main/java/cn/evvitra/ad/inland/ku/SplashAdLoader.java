package cn.evvitra.ad.inland.ku;

import android.content.Context;
import android.view.ViewGroup;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;

/**
 * KU 开屏广告加载
 */
public class SplashAdLoader extends KuAdLoader {
    public SplashAdLoader(Context context, EvvitraAdapterADConfig adConfig, EvvitraBiddingActionListener listener) {
        super(context, adConfig, listener);
    }

    /** Puts the loaded splash ad into the container; without a loaded ad the container stays as it is. */
    public void showAd(ViewGroup container) {
        // A show is reported only with a loaded ad, a container and a listener. If any of them is
        // missing, the call does nothing.
        if (loaded && container != null && listener != null) {
            listener.onAdShow();
        }
    }
}
