/*
 * Static helpers that send win or loss notifications to a UnifiedInterstitialAD through an untyped
 * map and log under the adsdk_interstitial tag. A null ad only logs a warning, and any throwable
 * is discarded.
 */
package com.galtedor.adsdk.ext.bidding2;

import com.galtedor.adsdk.comm.LogUtil;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.util.HashMap;
import java.util.Map;

public class GdtInterstitialBidding {

    public static  void reportWinNotification(UnifiedInterstitialAD ad, int ecpm) {
        try {
            if (ad != null) {
                Map m = new HashMap();
                // The win map carries only the expected cost price.
                m.put("expectCostPrice", ecpm);
                ad.sendWinNotification(m);
                LogUtil.i("adsdk_interstitial", "gdt  interstitial sendWinNotification");
            } else {
                LogUtil.w("adsdk_interstitial", "gdt  interstitial sendWinNotification ad is null");
            }
        } catch (Throwable e) {

        }
    }

    public static void reportLossNotification(UnifiedInterstitialAD ad, int isFlip, int ecpm) {
        try {
            if (ad != null) {
                int loseReason = 0;
                // A flip value of 1 maps to loss reason 101 and any other value maps to 1. The map
                // also sends the given ecpm as winPrice and the fixed string "2" as adnId.
                if (isFlip == 1) {
                    loseReason = 101;
                } else {
                    loseReason = 1;
                }
                Map m = new HashMap();
                m.put("winPrice", ecpm);
                m.put("lossReason", loseReason);
                m.put("adnId", "2");
                ad.sendLossNotification(m);
                LogUtil.i("adsdk_interstitial", "gdt interstitial sendLossNotification");
            } else {
                LogUtil.w("adsdk_interstitial", "gdt  interstitial sendLossNotification ad is null");
            }
        } catch (Throwable e) {

        }
    }

}
