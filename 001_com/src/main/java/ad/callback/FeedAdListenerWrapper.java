/*
 * Passes feed-ad load results to the caller's listener after calling q0_2.d with the slot id and
 * ad type. Each ad is swapped for a FeedAdWrapper tagged with those values.
 */
package ad.callback;

import ad.express.FeedAdWrapper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.vivo.mobilead.util.q0_2;

import java.util.ArrayList;
import java.util.List;

public class FeedAdListenerWrapper extends AdListenerWrapper<TTAdNative.FeedAdListener> implements TTAdNative.FeedAdListener {
    public FeedAdListenerWrapper(TTAdNative.FeedAdListener feedAdListener, String slotId, int adType) {
        super(feedAdListener, slotId, adType);
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.FeedAdListener
    public void onFeedAdLoad(List<TTFeedAd> list) {
        q0_2.d(super.slotId, super.adType);
        // A null or empty input list yields an empty list, never null. Null entries stay null in
        // place, so the size and order match the input.
        ArrayList<TTFeedAd> wrappedAds = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (TTFeedAd tTFeedAd : list) {
                wrappedAds.add(tTFeedAd == null ? null : new FeedAdWrapper(tTFeedAd, super.slotId, super.adType));
            }
        }
        TTAdNative.FeedAdListener feedAdListener = (TTAdNative.FeedAdListener) super.listener;
        if (feedAdListener != null) {
            feedAdListener.onFeedAdLoad(wrappedAds);
        }
    }
}
