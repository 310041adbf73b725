// Stand-in for the Tencent GDT (YLH) ad SDK (not served by a registry): a rewarded video. A load ends in onError (no ad);
// with no ad it is never valid and there is nothing to show.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.util.NoFill;

import java.util.Map;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            NoFill.post(() -> listener.onError(NoFill.error()));
        }
    }

    public boolean isValid() {
        return false;
    }

    public void showAD() {
    }

    public int getECPM() {
        return -1;
    }

    public void sendWinNotification(Map<String, Object> map) {
    }

    public void sendLossNotification(Map<String, Object> map) {
    }
}
