/*
 * Sends win and loss notices for a NativeUnifiedADData through the ad's own notification calls.
 * Each call is wrapped so that any throwable is dropped, and only the log line that follows a
 * completed call shows that it went through.
 */
package com.galtedor.adsdk.ext.bidding3;

import com.galtedor.adsdk.comm.LogUtil;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.HashMap;

public class GdtBiddingNotifier {

    public static void reportWin(NativeUnifiedADData adData, int expectCostPrice) {
        if (adData == null) {
            return;
        }
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("expectCostPrice", expectCostPrice);
            adData.sendWinNotification(params);
            LogUtil.i("adkit_NAI", "gdt native sendWinNotification");
        } catch (Throwable th) {
        }
    }

    public static void reportLoss(NativeUnifiedADData adData, int type, int winnerPrice) {
        // Type 1 becomes loss reason 101 and any other type becomes 1; the winning price and a
        // fixed "adnId" of "2" are sent with it.
        int lossReason = type == 1 ? 101 : 1;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("winPrice", winnerPrice);
            params.put("lossReason", lossReason);
            params.put("adnId", "2");
            adData.sendLossNotification(params);
            LogUtil.i("adkit_NAI", "gdt native sendLossNotification");
        } catch (Throwable th) {
        }
    }
}
