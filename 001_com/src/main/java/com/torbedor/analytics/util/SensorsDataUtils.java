package com.torbedor.analytics.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device helpers of the analytics client.
 */
public final class SensorsDataUtils {

    private SensorsDataUtils() {
    }

    /**
     * The network operator's name, or "" when there is no SIM or it cannot be read.
     */
    public static String getCarrier(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // getSystemService may give null, and reading the SIM may throw. Every such case gives
            // "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String name = tm.getSimOperatorName();
            // An empty or null name becomes "", so the result is never null.
            return TextUtils.isEmpty(name) ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
