package com.torbedor.app.provider;

import com.torbedor.app.net.api.HttpKt;
import com.torbedor.app.net.api.IHttp;
import com.torbedor.router.api.IProvider;

/**
 * The router's provider of requests (/main/net/http): the app's http().
 */
public class NetProvider implements IProvider {

    /** The kind of the network now. */
    public static final NetType mNetType = new NetType();

    /** Names the network: "WIFI", "2G", "3G", "4G", "5G", or "" when offline. */
    public static class NetType {

        public String getName(android.content.Context context) {
            try {
                android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                        context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                // With no connectivity service, the network counts as offline.
                android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    return "";
                }
                // Wi-Fi is checked before the subtype, so a Wi-Fi connection never reaches the
                // mobile switch.
                if (info.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                }
                // Only NR, LTE and the three listed subtypes get their own names; every other
                // subtype, including an unknown one, reports "3G".
                switch (info.getSubtype()) {
                    case android.telephony.TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                    case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
                        return "2G";
                    default:
                        return "3G";
                }
            } catch (Throwable e) {
                return "";
            }
        }
    }

    public IHttp http() {
        return HttpKt.http();
    }
}
