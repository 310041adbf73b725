/*
 * Reports auction outcomes for a NativeResponse back to its SDK. Both methods build an ordered map
 * holding the price as "ecpm", the current time in whole seconds as "ad_time" and a fixed "bid_t"
 * of 3, then pass it to biddingSuccess or biddingFail. Any throwable thrown inside the try is
 * swallowed, so callers get no failure signal.
 */
package com.galtedor.adsdk.ext.bidding3;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.galtedor.adsdk.comm.LogUtil;

import java.util.LinkedHashMap;

public class BaiduBiddingNotifier {

    public static void reportBiddingSuccess(NativeResponse response, int price) {
        if (response == null) {
            return;
        }
        try {
            LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
            hashMap.put("ecpm", price);
            hashMap.put("ad_time", System.currentTimeMillis() / 1000);
            hashMap.put("bid_t", 3);
            response.biddingSuccess(hashMap, null);
        } catch (Throwable ignored) {
        }
    }

    public static void reportBiddingFail(NativeResponse response, int type, int price) {
        // Type 1 is sent as reason "203"; every other type, including 0, is sent as "202".
        String reason = type == 1 ? "203" : "202";
        try {
            LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
            hashMap.put("ecpm", price);
            hashMap.put("ad_time", System.currentTimeMillis() / 1000);
            hashMap.put("bid_t", 3);
            hashMap.put("reason", reason);
            response.biddingFail(hashMap, null);
            LogUtil.i("adkit_NAI", "bd native sendLossNotification");
        } catch (Throwable ignored) {
        }
    }
}
