/*
 * Passes native express-ad load results to the caller's listener after calling q0_2.d with the
 * slot id and ad type. Each ad is replaced by a NativeExpressAdWrapper carrying those values.
 * Errors are forwarded by the base class.
 */
package ad.callback;

import ad.express.NativeExpressAdWrapper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.vivo.mobilead.util.q0_2;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAdListenerWrapper extends AdListenerWrapper<TTAdNative.NativeExpressAdListener> implements TTAdNative.NativeExpressAdListener {
    /**
     * The int argument is stored as the ad type.
     */
    public NativeExpressAdListenerWrapper(TTAdNative.NativeExpressAdListener nativeExpressAdListener, String adSlotId, int i) {
        super(nativeExpressAdListener, adSlotId, i);
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.NativeExpressAdListener
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        q0_2.d(super.slotId, super.adType);
        // A null or empty input gives an empty list rather than null. Null entries stay null at
        // the same position, so the indexes line up with the input.
        ArrayList<TTNativeExpressAd> wrappedAds = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (TTNativeExpressAd tTNativeExpressAd : list) {
                wrappedAds.add(tTNativeExpressAd == null ? null : new NativeExpressAdWrapper(tTNativeExpressAd, super.slotId, super.adType));
            }
        }
        TTAdNative.NativeExpressAdListener nativeExpressAdListener = (TTAdNative.NativeExpressAdListener) super.listener;
        if (nativeExpressAdListener != null) {
            nativeExpressAdListener.onNativeExpressAdLoad(wrappedAds);
        }
    }
}
