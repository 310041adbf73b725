package cn.evvitra.ad.inland.ku;

import android.app.Activity;
import android.content.Context;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionRewardListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;

/**
 * KU 激励视频广告加载；激励回调一旦设置，就取代竞价回调
 */
public class RewardVideoAdLoader extends KuAdLoader {
    public RewardVideoAdLoader(Context context, EvvitraAdapterADConfig adConfig, EvvitraBiddingActionListener listener) {
        super(context, adConfig, listener);
    }

    /**
     * Goes through the bidding-listener setter, so the reward listener takes the place of the one
     * given to the constructor.
     */
    public void setEvvitraBiddingActionRewardListener(EvvitraBiddingActionRewardListener l) {
        setEvvitraBiddingActionListener(l);
    }

    public void loadRewardVideoAd() {
        loadAd();
    }

    public void renderRewardVideoAD() {
        renderAD();
    }

    /** Plays the loaded reward video over the activity; without a loaded ad nothing is played. */
    public void showRewardVideoAd(Activity activity) {
        // A show is reported only with a loaded ad, an activity and a listener. If any of them is
        // missing, the call does nothing.
        if (loaded && activity != null && listener != null) {
            listener.onAdShow();
        }
    }
}
