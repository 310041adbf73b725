// Stand-in for the Baidu Mobads ad SDK (not served by a registry): an interstitial ad. A load ends in onNoAd; with
// no ad there is nothing to show.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class ExpressInterstitialAd {
    private ExpressInterstitialListener listener;
    private String appSid;
    private boolean dialogFrame;

    public ExpressInterstitialAd(Context context, String adPlaceId) {
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }

    public void setDialogFrame(boolean dialogFrame) {
        this.dialogFrame = dialogFrame;
    }

    public void load() {
        final ExpressInterstitialListener l = listener;
        if (l != null) {
            NoFill.post(() -> l.onNoAd(NoFill.CODE, NoFill.MSG));
        }
    }

    public void show(Activity activity) {
    }

    public String getECPMLevel() {
        return "0";
    }

    public void biddingSuccess(Map<String, Object> info, Object listener) {
    }

    public void biddingFail(Map<String, Object> info, Object listener) {
    }
}
