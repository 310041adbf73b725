package com.torbedor.iReader.online.ui;

import android.app.Activity;

import com.torbedor.iReader.app.APP;

/**
 * QR-code pay of an online order (message 617). No payment is made here: the order stays unpaid,
 * and the result goes back as the failed pay message 615 with the fee purpose and full-order flag.
 */
public class OnlineOrderPayHelper {

    public void pay(Activity activity, String orderInfo, int feePurpose, int isFullOrder) {
        // activity and orderInfo are not read. Every call answers 615 at once, whatever the order.
        APP.sendMessage(615, feePurpose, isFullOrder);
    }
}
