/*
 * Passes draw-feed load results to the caller's listener. It first calls q0_2.d with the slot id
 * and ad type, then replaces each ad in the list with a DrawFeedAdWrapper tagged with those
 * values. Errors are handled by the base class.
 */
package ad.callback;

import ad.express.DrawFeedAdWrapper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.vivo.mobilead.util.q0_2;

import java.util.ArrayList;
import java.util.List;

public class DrawFeedAdListenerWrapper extends AdListenerWrapper<TTAdNative.DrawFeedAdListener> implements TTAdNative.DrawFeedAdListener {
    public DrawFeedAdListenerWrapper(TTAdNative.DrawFeedAdListener drawFeedAdListener, String slotId, int adType) {
        super(drawFeedAdListener, slotId, adType);
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.DrawFeedAdListener
    public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
        q0_2.d(super.slotId, super.adType);
        // A null or empty input gives an empty list, so the listener never receives null. Null
        // entries stay null at the same index, e.g. [ad, null] becomes [wrapper, null].
        ArrayList<TTDrawFeedAd> wrappedAds = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (TTDrawFeedAd tTDrawFeedAd : list) {
                wrappedAds.add(tTDrawFeedAd == null ? null : new DrawFeedAdWrapper(tTDrawFeedAd, super.slotId, super.adType));
            }
        }
        TTAdNative.DrawFeedAdListener drawFeedAdListener = (TTAdNative.DrawFeedAdListener) super.listener;
        if (drawFeedAdListener != null) {
            drawFeedAdListener.onDrawFeedAdLoad(wrappedAds);
        }
    }
}
