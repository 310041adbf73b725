package com.galtedor.adsdk.ext.splash.bidding;

import com.baidu.mobads.sdk.api.SplashAd;

import java.util.LinkedHashMap;

/**
 * Tells Baidu how its splash ad fared in the slot's bidding. ad_time is in seconds; a null ad sends
 * nothing, and SDK errors are swallowed.
 */
public class SplashBidHelper {

    public static void sendWin(SplashAd ad, int ecpm) {
        // A failure in the SDK is swallowed. The report is not retried and the caller never sees
        // it.
        try {
            if (ad != null) {
                LinkedHashMap<String, Object> auctionInfoExt = new LinkedHashMap<>();
                auctionInfoExt.put("ecpm", ecpm);//竞价成功的ecpm
                // Seconds since the epoch: 1700000000123 ms becomes 1700000000.
                auctionInfoExt.put("ad_time", (System.currentTimeMillis() / 1000));
                ad.biddingSuccess(auctionInfoExt, null);
            }
        } catch (Throwable ignored) {
        }
    }

    /** type 1 sends reason 203 and any other value 202; price is the winner's ecpm. */
    public static void sendLoss(SplashAd ad, int type, int price) {
        try {
            if (ad != null) {
                LinkedHashMap<String, Object> auctionInfoExt = new LinkedHashMap<>();
                auctionInfoExt.put("ecpm", price);//竞胜方的ecpm
                auctionInfoExt.put("ad_time", (System.currentTimeMillis() / 1000));
                // reason goes as a String, unlike the numeric ecpm and ad_time.
                auctionInfoExt.put("reason", type == 1 ? "203" : "202");
                ad.biddingFail(auctionInfoExt, null);
            }
        } catch (Throwable ignored) {
        }
    }
}
