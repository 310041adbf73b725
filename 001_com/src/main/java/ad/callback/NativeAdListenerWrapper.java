/*
 * Passes native-ad load results to the caller's listener after calling q0_2.d with the slot id and
 * ad type. Each ad is replaced by a NativeAdWrapper tagged with those values.
 */
package ad.callback;

import ad.express.NativeAdWrapper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.vivo.mobilead.util.q0_2;

import java.util.ArrayList;
import java.util.List;

public class NativeAdListenerWrapper extends AdListenerWrapper<TTAdNative.NativeAdListener> implements TTAdNative.NativeAdListener {
    public NativeAdListenerWrapper(TTAdNative.NativeAdListener nativeAdListener, String slotId, int adType) {
        super(nativeAdListener, slotId, adType);
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.NativeAdListener
    public void onNativeAdLoad(List<TTNativeAd> list) {
        q0_2.d(super.slotId, super.adType);
        // A null or empty input becomes an empty list, so the listener always gets a list. Null
        // entries are kept as null at their index.
        ArrayList<TTNativeAd> wrappedAds = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (TTNativeAd tTNativeAd : list) {
                wrappedAds.add(tTNativeAd == null ? null : new NativeAdWrapper(tTNativeAd, super.slotId, super.adType));
            }
        }
        TTAdNative.NativeAdListener nativeAdListener = (TTAdNative.NativeAdListener) super.listener;
        if (nativeAdListener != null) {
            nativeAdListener.onNativeAdLoad(wrappedAds);
        }
    }
}
