// Stand-in for the Baidu Mobads ad SDK (not served by a registry): a splash ad. A load ends in onAdFailed; with no
// ad there is nothing to show.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

public class SplashAd {
    private final SplashInteractionListener listener;
    private String appSid;

    public SplashAd(Context context, String adPlaceId, SplashInteractionListener listener) {
        this.listener = listener;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }

    public void load() {
        if (listener != null) {
            NoFill.post(() -> listener.onAdFailed(NoFill.MSG));
        }
    }

    public void show(ViewGroup container) {
    }

    public String getECPMLevel() {
        return "0";
    }

    public void biddingSuccess(java.util.Map<String, Object> info, Object listener) {
    }

    public void biddingFail(java.util.Map<String, Object> info, Object listener) {
    }
}
