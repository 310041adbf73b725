/*
 * Reports whether the device has a network and what kind it is. When
 * OneTrack.isRestrictGetNetworkInfo() is true, isNetworkAvailable and getNetType do not call
 * ConnectivityManager and rely only on Checks.isNetworkConnected, so the type can only be
 * CONNECTED or NOT_CONNECTED. Otherwise they read the active NetworkInfo, and getNetType maps a
 * mobile subtype to a generation. getNetworkInfo wraps that type in a JSON object under
 * "net_type", and isNetworkConnected simply delegates to isNetworkAvailable.
 */
package com.xiaomi.onetrack.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.cache.Checks;
import com.xiaomi.onetrack.util.OneTrackLogger;

import mimo_1011.strings.codec.StringDecoder;

/**
 * 网络状态工具类
 */
public class NetworkUtils {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");

    // 网络子类型取值，对应TelephonyManager中的NETWORK_TYPE_*
    private static final int SUBTYPE_GSM = 16;
    /**
     * These are plain ints so the switch in getNetType can match subtypes by number; each value
     * must differ from every TelephonyManager constant used in the same switch, or the duplicate
     * case label will not compile.
     */
    private static final int SUBTYPE_TD_SCDMA = 17;
    private static final int SUBTYPE_IWLAN = 18;
    private static final int SUBTYPE_LTE_CA = 19;
    private static final int SUBTYPE_NR = 20;


    /**
     * The restriction flag picks the source, and on the restricted path no ConnectivityManager
     * call is made at all.
     */
    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable() {
        if (OneTrack.isRestrictGetNetworkInfo()) {
            return Checks.isNetworkConnected();
        } else {
            return isActiveNetworkConnected();
        }
    }

    /**
     * @return network:true表示有。false网络不可用。
     */
    public static boolean isActiveNetworkConnected() {
        // Without an application context this returns false instead of throwing.
        Context context = AppContext.getContext();
        if (context != null) {
            try {
                // A null manager or any other failure is caught below and also leads to false.
                ConnectivityManager connectivity = (ConnectivityManager)
                        context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
                NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
                OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
                if (activeInfo != null) {
                    // A network that is still connecting counts as available here, while
                    // getNetType needs isConnected.
                    return activeInfo.isConnectedOrConnecting();
                }
            } catch (Exception e) {
                String msg = StringDecoder.decode(new byte[]{}, "") + e.getMessage();
                OneTrackLogger.error(TAG, msg);
            }
        }
        return false;
    }


    /**
     * The restricted path ignores context; on the other path a null context throws inside the try,
     * is logged, and gives UNKNOWN.
     */
    public static OneTrack.NetType getNetType(Context context) {
        if (OneTrack.isRestrictGetNetworkInfo()) {
            if (Checks.isNetworkConnected()) {
                return OneTrack.NetType.CONNECTED;
            }
            return OneTrack.NetType.NOT_CONNECTED;
        } else {
            try {
                ConnectivityManager connectivity = (ConnectivityManager)
                        context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
                NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
                OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
                // A network that is only connecting reports NOT_CONNECTED here.
                if (activeInfo == null || !activeInfo.isConnected()) {
                    return OneTrack.NetType.NOT_CONNECTED;
                }
                if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return OneTrack.NetType.WIFI;
                }
                if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // For example, subtype NETWORK_TYPE_LTE returns MOBILE_4G and SUBTYPE_NR
                    // returns MOBILE_5G; any subtype not listed, including NETWORK_TYPE_UNKNOWN,
                    // goes to the default and gives UNKNOWN.
                    switch (activeInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case SUBTYPE_GSM:
                            return OneTrack.NetType.MOBILE_2G;

                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case SUBTYPE_TD_SCDMA:
                            return OneTrack.NetType.MOBILE_3G;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case SUBTYPE_IWLAN:
                        case SUBTYPE_LTE_CA:
                            return OneTrack.NetType.MOBILE_4G;

                        case SUBTYPE_NR:
                            return OneTrack.NetType.MOBILE_5G;

                        default:
                            return OneTrack.NetType.UNKNOWN;
                    }
                }
                // Active types other than Wi-Fi, mobile and Ethernet fall through to UNKNOWN.
                if (activeInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return OneTrack.NetType.ETHERNET;
                }
            } catch (Exception e) {
                OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), e);
            }
            return OneTrack.NetType.UNKNOWN;
        }
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    /**
     * The network facts sent with an event: the connection type.
     */
    public static org.json.JSONObject getNetworkInfo(Context context) {
        org.json.JSONObject info = new org.json.JSONObject();
        try {
            // A null context gives UNKNOWN without calling getNetType; the stored value is the
            // enum's toString().
            info.put("net_type", context == null ? OneTrack.NetType.UNKNOWN.toString() : getNetType(context).toString());
        } catch (org.json.JSONException ignored) {
        }
        return info;
    }
}
