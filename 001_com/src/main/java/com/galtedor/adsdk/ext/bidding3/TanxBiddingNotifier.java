/*
 * Tells the Tanx SDK whether a feed ad won or lost its auction. Each report sets the bid result on
 * the ad's own TanxBiddingInfo, stores the price as the win price and writes the info back to the
 * ad. It then submits the ad through a fresh request loader, whose callback only logs whether a
 * non-empty list came back. An ad without bidding info is skipped with no SDK call, and every
 * throwable is swallowed.
 */
package com.galtedor.adsdk.ext.bidding3;

import android.content.Context;

import com.alimm.tanx.core.TanxCoreSdk;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedAd;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.galtedor.adsdk.comm.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TanxBiddingNotifier {
    public static void reportWin(Context ctx, ITanxFeedAd adItem, int price) {
        if (adItem == null) return;
        try {
            TanxBiddingInfo info = adItem.getBiddingInfo();
            if (info != null) {
                info.setBidResult(true);
                info.setWinPrice(price);
                adItem.setBiddingResult(info);
                // biddingResult takes a list, so the single ad is wrapped in a new one-element
                // list.
                List<ITanxFeedAd> tanxFeedAds = new ArrayList<>();
                tanxFeedAds.add(adItem);
                TanxCoreSdk.getSDKManager().createRequestLoader(ctx).biddingResult(tanxFeedAds, list -> logTanxBiddingCallback(list));
            }
        } catch (Throwable ignored) {
        }
    }

    public static void reportLoss(Context ctx, ITanxFeedAd adItem, int type, int price) {
        if (adItem == null) return;
        try {
            TanxBiddingInfo info = adItem.getBiddingInfo();
            if (info != null) {
                info.setBidResult(false);
                // The price is stored through setWinPrice just as on a win; only the bid result
                // differs.
                info.setWinPrice(price);
                adItem.setBiddingResult(info);
                List<ITanxFeedAd> tanxFeedAds = new ArrayList<>();
                tanxFeedAds.add(adItem);
                TanxCoreSdk.getSDKManager().createRequestLoader(ctx).biddingResult(tanxFeedAds, list -> logTanxBiddingResult(list));
            }
        } catch (Throwable ignored) {
        }
    }

    private static void logTanxBiddingResult(List<ITanxFeedAd> list) {
        try {
            // A null or empty list from the SDK is logged as a failure, and a list with any
            // element as a success.
            String msg = (list != null && list.size() > 0) ? "tanx  biddingResult success" : "tanx  biddingResult fail";
            LogUtil.i("adkit_NAI", msg);
        } catch (Exception ignored) {
        }
    }

    private static void logTanxBiddingCallback(List<ITanxFeedAd> list) {
        try {
            String msg = (list != null && list.size() > 0) ? "tanx  biddingResult success" : "tanx  biddingResult fail";
            LogUtil.i("adkit_NAI", msg);
        } catch (Exception ignored) {
        }
    }
}
