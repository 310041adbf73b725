/*
 * Sends bidding results for a Baidu mobads RewardVideoAd. A win report carries the price and the
 * current time in seconds. A loss report carries the winner's price, that time and a reason code.
 * Both build an insertion-ordered map and swallow every Throwable, so a reporting failure never
 * reaches the caller.
 */
package com.galtedor.adsdk.ext.bidding;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.galtedor.adsdk.comm.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaiduRewardBidding {
    public static void reportBiddingSuccess(RewardVideoAd rewardVideoAd, int price) {
        try {
            // A null ad skips the win report entirely.
            if (rewardVideoAd != null) {
                Map<String, Object> extMap = new LinkedHashMap<>();
                extMap.put("ecpm", price);  // win价格，当前报价
                extMap.put("ad_time", System.currentTimeMillis() / 1000); //竞胜时间
                extMap.put("bid_t", 3);
                rewardVideoAd.biddingSuccess(extMap,null);
            }
        } catch (Throwable e) {
        }
    }

    public static void reportBiddingFail(RewardVideoAd rewardVideoAd, int competitiveReason, int price) {
        try {
            // The reason code is "202" unless competitiveReason is 1, which selects "203".
            String lossReason = "202";
            if (competitiveReason == 1) {
                lossReason = "203";
            }
            Map<String, Object> extMap = new LinkedHashMap<>();
            extMap.put("ecpm", price); // loss价格，胜者报价
            extMap.put("ad_time", System.currentTimeMillis() / 1000); //竞胜时间
            extMap.put("bid_t", 3);
            extMap.put("reason", lossReason);
            rewardVideoAd.biddingFail(extMap, null);
            LogUtil.debug("galtedor_NAI", "bd native sendLossNotification");
        } catch (Throwable e) {
        }
    }
}
