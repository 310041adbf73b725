// Stand-in for the Tencent GDT (YLH) ad SDK (not served by a registry): a splash ad. A fetch ends in onNoAD; with no ad
// there is nothing to show.
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.comm.util.NoFill;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        if (listener != null) {
            NoFill.post(() -> listener.onNoAD(NoFill.error()));
        }
    }

    public void showAd(ViewGroup container) {
    }

    public int getECPM() {
        return -1;
    }

    public void sendWinNotification(java.util.Map<String, Object> map) {
    }

    public void sendLossNotification(java.util.Map<String, Object> map) {
    }
}
