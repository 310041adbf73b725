/*
 * Stands between the splash SDK and the caller's splash listener. Each callback goes on to the
 * stored listener only when it is non-null. The load-success path first calls q0_2.d with the slot
 * id and ad type. A rendered splash ad is passed on inside a CsjSplashAdWrapper that carries the
 * same slot id and type. Load success can also be reached through registerSplashHook, which goes
 * by way of SplashLoadHook.
 */
package ad.callback;

import ad.express.CsjSplashAdWrapper;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.vivo.mobilead.util.q0_2;

public class CsjSplashListenerWrapper implements TTAdNative.CSJSplashAdListener {

    protected TTAdNative.CSJSplashAdListener listener;

    protected String slotId;

    protected int adType;

    public CsjSplashListenerWrapper(TTAdNative.CSJSplashAdListener cSJSplashAdListener, String slot, int type) {
        this.listener = cSJSplashAdListener;
        this.slotId = slot;
        this.adType = type;
    }

    /**
     * Package-private and final so that SplashLoadHook can call it. q0_2.d runs before the null
     * check on the listener, so it runs even when no listener was given.
     */
    final void notifySplashLoadSuccess() {
        q0_2.d(this.slotId, this.adType);
        TTAdNative.CSJSplashAdListener cSJSplashAdListener = this.listener;
        if (cSJSplashAdListener != null) {
            cSJSplashAdListener.onSplashLoadSuccess();
        }
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.CSJSplashAdListener
    public void onSplashLoadSuccess() {
        notifySplashLoadSuccess();
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.CSJSplashAdListener
    public void onSplashLoadFail(CSJAdError cSJAdError) {
        TTAdNative.CSJSplashAdListener cSJSplashAdListener = this.listener;
        if (cSJSplashAdListener != null) {
            cSJSplashAdListener.onSplashLoadFail(cSJAdError);
        }
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.CSJSplashAdListener
    public void onSplashRenderFail(CSJSplashAd cSJSplashAd, CSJAdError cSJAdError) {
        TTAdNative.CSJSplashAdListener cSJSplashAdListener = this.listener;
        if (cSJSplashAdListener != null) {
            cSJSplashAdListener.onSplashRenderFail(cSJSplashAd, cSJAdError);
        }
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.CSJSplashAdListener
    public void onSplashRenderSuccess(CSJSplashAd cSJSplashAd) {
        // A null ad is passed on as null rather than wrapped.
        if (this.listener != null) {
            this.listener.onSplashRenderSuccess(cSJSplashAd == null ? null : new CsjSplashAdWrapper(cSJSplashAd, this.slotId, this.adType));
        }
    }

    public void registerSplashHook() {
        SplashLoadHook.invokeSplashLoadSuccess(this);
    }
}
