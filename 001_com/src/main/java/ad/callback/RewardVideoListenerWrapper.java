/*
 * Passes reward-video callbacks to the caller's listener when it is non-null. The load callback
 * first calls q0_2.d with the slot id and ad type. Both the load callback and the cached-with-ad
 * callback wrap a non-null ad in a RewardVideoAdWrapper that carries those values.
 */
package ad.callback;

import ad.express.RewardVideoAdWrapper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.vivo.mobilead.util.q0_2;

public class RewardVideoListenerWrapper extends AdListenerWrapper<TTAdNative.RewardVideoAdListener> implements TTAdNative.RewardVideoAdListener {
    public RewardVideoListenerWrapper(TTAdNative.RewardVideoAdListener rewardVideoAdListener, String slotId, int adType) {
        super(rewardVideoAdListener, slotId, adType);
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
    public void onRewardVideoAdLoad(TTRewardVideoAd tTRewardVideoAd) {
        // q0_2.d is called on load only; neither cached callback calls it.
        q0_2.d(super.slotId, super.adType);
        TTAdNative.RewardVideoAdListener rewardVideoAdListener = (TTAdNative.RewardVideoAdListener) super.listener;
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onRewardVideoAdLoad(tTRewardVideoAd == null ? null : new RewardVideoAdWrapper(tTRewardVideoAd, super.slotId, super.adType));
        }
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
    public void onRewardVideoCached() {
        // The cached callback with no argument has no ad, so it is forwarded as is.
        TTAdNative.RewardVideoAdListener rewardVideoAdListener = (TTAdNative.RewardVideoAdListener) super.listener;
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onRewardVideoCached();
        }
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
    public void onRewardVideoCached(TTRewardVideoAd tTRewardVideoAd) {
        TTAdNative.RewardVideoAdListener rewardVideoAdListener = (TTAdNative.RewardVideoAdListener) super.listener;
        if (rewardVideoAdListener != null) {
            // A new wrapper is made here, separate from the one sent on load, so the two callbacks
            // hand over different objects for the same ad.
            rewardVideoAdListener.onRewardVideoCached(tTRewardVideoAd == null ? null : new RewardVideoAdWrapper(tTRewardVideoAd, super.slotId, super.adType));
        }
    }
}
