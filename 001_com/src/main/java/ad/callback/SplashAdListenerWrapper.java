/*
 * Adapts the older splash listener. notifySplashAdLoad calls q0_2.d with the slot id and ad type,
 * then passes the ad on inside a SplashAdWrapper, with null staying null. notifySplashTimeout
 * passes a timeout to the listener.
 */
package ad.callback;

import ad.express.SplashAdWrapper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.vivo.mobilead.util.q0_2;

public class SplashAdListenerWrapper extends AdListenerWrapper<TTAdNative.SplashAdListener> implements TTAdNative.SplashAdListener {
    public SplashAdListenerWrapper(TTAdNative.SplashAdListener splashAdListener, String slot, int type) {
        super(splashAdListener, slot, type);
    }

    public void notifySplashAdLoad(TTSplashAd tTSplashAd) {
        q0_2.d(super.slotId, super.adType);
        TTAdNative.SplashAdListener splashAdListener = (TTAdNative.SplashAdListener) super.listener;
        if (splashAdListener != null) {
            splashAdListener.onSplashAdLoad(tTSplashAd == null ? null : new SplashAdWrapper(tTSplashAd, super.slotId, super.adType));
        }
    }

    public void notifySplashTimeout() {
        TTAdNative.SplashAdListener splashAdListener = (TTAdNative.SplashAdListener) super.listener;
        if (splashAdListener != null) {
            splashAdListener.onTimeout();
        }
    }
}
