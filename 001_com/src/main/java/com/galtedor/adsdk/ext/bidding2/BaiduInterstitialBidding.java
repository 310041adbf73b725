/*
 * Static helpers that tell a Baidu ExpressInterstitialAd how an auction ended. Each packs the
 * ecpm, the current time in whole seconds and bid type 3 into an ordered map, and swallows every
 * throwable.
 */
package com.galtedor.adsdk.ext.bidding2;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.galtedor.adsdk.comm.LogUtil;

import java.util.LinkedHashMap;

public class BaiduInterstitialBidding {

    /**
     * A null ad sends nothing and logs nothing.
     */
    public static void reportBiddingSuccess(ExpressInterstitialAd ad, int ecpm) {
        try {
            if (ad != null) {
                LinkedHashMap<String, Object> auctionInfoExt = new LinkedHashMap<>();
                auctionInfoExt.put("ecpm", ecpm);//竞价成功的ecpm
                // The time is milliseconds divided by 1000, so the fractional second is truncated.
                auctionInfoExt.put("ad_time", (System.currentTimeMillis() / 1000));
                auctionInfoExt.put("bid_t", 3);//模板类 bidType=3
                ad.biddingSuccess(auctionInfoExt, null);
            }
        } catch (Throwable e) {

        }
    }

    public static void reportBiddingFail(ExpressInterstitialAd ad, int isFilp, int ecpm) {
        String loseReason;
        // A flip value of 1 sends reason "203"; any other value sends "202".
        if (isFilp == 1) {
            loseReason = "203";
        } else {
            loseReason = "202";
        }
        try {
            LinkedHashMap<String, Object> auctionInfoExt = new LinkedHashMap<>();
            auctionInfoExt.put("ecpm", ecpm);//竞胜方的ecpm
            auctionInfoExt.put("ad_time", (System.currentTimeMillis() / 1000));
            auctionInfoExt.put("bid_t", 3);//模板类 bidType=3
            auctionInfoExt.put("reason", loseReason);
            // There is no null check on this path, so a null ad throws here and the empty catch
            // drops it before anything is logged.
            ad.biddingFail(auctionInfoExt, null);
            LogUtil.i("adsdk_NAI", "bd native sendLossNotification");
        } catch (Throwable e) {

        }

    }
}
