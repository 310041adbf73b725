/*
 * Sends win and loss notifications to a GDT RewardVideoAD. reportWin passes the price as the
 * expected cost and skips a null ad. reportLoss passes the winner's price, a numeric loss reason
 * and an adnId string. Every Throwable from the ad is swallowed.
 */
package com.galtedor.adsdk.ext.bidding;

import com.galtedor.adsdk.comm.LogUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.util.HashMap;

public class GdtRewardBidding {
    public static void reportWin(RewardVideoAD rewardVideoAD, int price) {
        if (rewardVideoAD != null) {
            try {
                HashMap<String, Object> extInfo = new HashMap<>();
                extInfo.put("expectCostPrice", price);
                rewardVideoAD.sendWinNotification(extInfo);
                LogUtil.debug("galtedor_RVAI", "gdt sendWinNotification");
            } catch (Throwable e) {
            }
        }
    }

    public static void reportLoss(RewardVideoAD mNativeUnifiedADData, int competitiveReason, int price) {
        try {
            // lossReason stays 1 for any competitiveReason other than 1, which gives 101.
            int lossReason = 1;
            if (competitiveReason ==1) {
                lossReason = 101;
            }
            HashMap<String, Object> extInfo = new HashMap<>();
            extInfo.put("winPrice",price);
            extInfo.put("lossReason", lossReason);
            extInfo.put("adnId","2");
            mNativeUnifiedADData.sendLossNotification(extInfo);
            LogUtil.debug("galtedor_RVAI", "gdt sendLossNotification");
        } catch (Throwable e) {
        }
    }
}
