// Stand-in for the JD (JADYun) ad SDK (not served by a registry): a splash ad. A load ends in onLoadFailure.
package com.jd.ad.sdk.splash;

import android.content.Context;

import com.jd.ad.sdk.dl.common.JADExtra;
import com.jd.ad.sdk.dl.common.NoFill;
import com.jd.ad.sdk.dl.model.JADSlot;

public class JADSplash {
    private final JADSlot slot;
    private JADSplashCountDownListener countDownListener;

    public JADSplash(Context context, JADSlot slot) {
        this.slot = slot;
    }

    public void setCountDownListener(JADSplashCountDownListener listener) {
        this.countDownListener = listener;
    }

    public void loadAd(JADSplashListener listener) {
        if (listener != null) {
            NoFill.post(() -> listener.onLoadFailure(NoFill.CODE, NoFill.MSG));
        }
    }

    public JADExtra getJADExtra() {
        return new JADExtra(0);
    }

    public void destroy() {
        countDownListener = null;
    }
}
