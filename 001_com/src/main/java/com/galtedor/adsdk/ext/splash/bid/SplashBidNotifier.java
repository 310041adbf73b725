package com.galtedor.adsdk.ext.splash.bid;

import com.galtedor.adsdk.comm.LogUtil;
import com.qq.e.ads.splash.SplashAD;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells GDT how its splash ad fared in the slot's bidding. A null ad only logs, and SDK errors are
 * swallowed.
 */
public class SplashBidNotifier {

    /** Sends ecpm as the expected cost price. */
    public static void sendWin(SplashAD ad, int ecpm) {
        // Throwable is caught, errors included, so nothing from the SDK call reaches the caller.
        try {
            if (ad != null) {
                Map<String, Object> m = new HashMap<>();
                // The SDK reads the price under "expectCostPrice"; the int is sent boxed as it is.
                m.put("expectCostPrice", ecpm);
                ad.sendWinNotification(m);
                LogUtil.i("galtedor_SPI", "gdt splash sendWinNotification");
            } else {
                LogUtil.w("galtedor_SPI", "gdt splash sendWinNotification ad is null");
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * isFlip of 1 maps to loss reason 101 and any other value to 1. price is sent as the winning
     * price, with adnId fixed at "2".
     */
    public static void sendLoss(SplashAD ad, int isFlip, int price) {
        try {
            if (ad != null) {
                Map<String, Object> m = new HashMap<>();
                // winPrice is the winner's price, not this ad's.
                m.put("winPrice", price);
                m.put("lossReason", isFlip == 1 ? 101 : 1);
                m.put("adnId", "2");
                ad.sendLossNotification(m);
                LogUtil.i("galtedor_SPI", "gdt splash sendLossNotification");
            } else {
                LogUtil.w("galtedor_SPI", "gdt splash sendLossNotification ad is null");
            }
        } catch (Throwable ignored) {
        }
    }
}
