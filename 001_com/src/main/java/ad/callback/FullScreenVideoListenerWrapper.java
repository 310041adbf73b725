/*
 * Passes full-screen video callbacks to the caller's listener whenever it is non-null. The load
 * callback calls q0_2.d first, and the load and cached-with-ad callbacks each wrap a non-null ad
 * in a FullScreenVideoAdWrapper carrying the slot id and ad type. Errors go through the base
 * class.
 */
package ad.callback;

import ad.express.FullScreenVideoAdWrapper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.vivo.mobilead.util.q0_2;

public class FullScreenVideoListenerWrapper extends AdListenerWrapper<TTAdNative.FullScreenVideoAdListener> implements TTAdNative.FullScreenVideoAdListener {
    public FullScreenVideoListenerWrapper(TTAdNative.FullScreenVideoAdListener fullScreenVideoAdListener, String slot, int type) {
        super(fullScreenVideoAdListener, slot, type);
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd tTFullScreenVideoAd) {
        // q0_2.d is called only here, not in either cached callback.
        q0_2.d(super.slotId, super.adType);
        TTAdNative.FullScreenVideoAdListener fullScreenVideoAdListener = (TTAdNative.FullScreenVideoAdListener) super.listener;
        if (fullScreenVideoAdListener != null) {
            fullScreenVideoAdListener.onFullScreenVideoAdLoad(tTFullScreenVideoAd == null ? null : new FullScreenVideoAdWrapper(tTFullScreenVideoAd, super.slotId, super.adType));
        }
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
    public void onFullScreenVideoCached() {
        // This cached callback carries no ad to wrap, so it is passed straight through.
        TTAdNative.FullScreenVideoAdListener fullScreenVideoAdListener = (TTAdNative.FullScreenVideoAdListener) super.listener;
        if (fullScreenVideoAdListener != null) {
            fullScreenVideoAdListener.onFullScreenVideoCached();
        }
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
    public void onFullScreenVideoCached(TTFullScreenVideoAd tTFullScreenVideoAd) {
        TTAdNative.FullScreenVideoAdListener fullScreenVideoAdListener = (TTAdNative.FullScreenVideoAdListener) super.listener;
        if (fullScreenVideoAdListener != null) {
            // Builds a new wrapper that is separate from the one given in onFullScreenVideoAdLoad.
            // The listener therefore gets two different objects for the same ad, so identity
            // checks across the two callbacks will not match.
            fullScreenVideoAdListener.onFullScreenVideoCached(tTFullScreenVideoAd == null ? null : new FullScreenVideoAdWrapper(tTFullScreenVideoAd, super.slotId, super.adType));
        }
    }
}
