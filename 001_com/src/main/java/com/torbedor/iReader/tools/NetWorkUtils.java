/*
 * Classifies the device's active network connection as Wi-Fi, a mobile generation, unknown or
 * none, and reports it as the name of a NetworkType constant. getNetworkType2 takes one of two
 * paths by Android version: up to API 28 it reads the legacy NetworkInfo type and subtype, later
 * it reads NetworkCapabilities transports and turns the TelephonyManager network type into a
 * generation number through getNetworkGeneration. Both paths group the same telephony codes into
 * the same generations, but an unmatched mobile code ends as UNKNOWN on the old path and _0G on
 * the new one.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 网络相关工具类
 */
public final class NetWorkUtils {
    private static final String TAG = "NetWorkUtils";

    private NetWorkUtils() {
    }

    /**
     * 网络类型
     */
    public enum NetworkType {
        /**
         * Callers receive these as strings via name(), so the leading underscores are part of the
         * result, e.g. "_4G".
         */
        WIFI,
        _5G,
        _4G,
        _3G,
        _2G,
        _0G,
        NO_PRIVACY,
        UNKNOWN,
        NO
    }

    /**
     * 获取网络类型
     *
     * @return NetworkType 的名称
     */
    public static String getNetworkType2(Context context) {
        // Stays NO when there is no active network, or the legacy info is not available; a network
        // that is found but not classified becomes UNKNOWN.
        NetworkType netType = NetworkType.NO;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetworkInfo is deprecated from API 29, so it is used only up to API 28; newer devices go
        // through getActiveNetwork and NetworkCapabilities.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) { // Pie 28
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                netType = NetworkType.UNKNOWN;
                int i = info.getType();
                switch (i) {
                    case ConnectivityManager.TYPE_MOBILE:
                        int j = info.getSubtype();
                        switch (j) {
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_GSM:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                netType = NetworkType._2G;
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                netType = NetworkType._3G;
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                            case TelephonyManager.NETWORK_TYPE_IWLAN:
                            case 19:// LTE_CA
                                netType = NetworkType._4G;
                                break;
                            case TelephonyManager.NETWORK_TYPE_NR:
                                netType = NetworkType._5G;
                                break;
                            // Codes not listed fall back to the subtype name; only the three names
                            // below upgrade the result to _3G, while anything else, or an
                            // exception such as a null name, leaves UNKNOWN.
                            default:
                                try {
                                    String subTypeName = info.getSubtypeName();
                                    if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                            || subTypeName.equalsIgnoreCase("WCDMA")
                                            || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                        netType = NetworkType._3G;
                                    }
                                } catch (Exception ignored) {
                                }
                                break;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        netType = NetworkType.WIFI;
                        break;
                    // Any connection type other than mobile or Wi-Fi keeps UNKNOWN.
                    default:
                        break;
                }
            }
        } else {
            // Any Throwable, such as a null NetworkCapabilities or a SecurityException from
            // getNetworkType when phone-state permission is missing, is swallowed and leaves
            // netType at NO or UNKNOWN, whichever was set before it.
            try {
                Network activeNetwork = cm.getActiveNetwork();
                if (activeNetwork != null) {
                    netType = NetworkType.UNKNOWN;
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);

                    // 网络类型
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        netType = NetworkType.WIFI;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // Example: NETWORK_TYPE_LTE yields generation 3 and thus _4G, while
                        // NETWORK_TYPE_UNKNOWN yields 0 and thus _0G.
                        switch (getNetworkGeneration(telephonyManager.getNetworkType())) {
                            case 1:
                                netType = NetworkType._2G;
                                break;
                            case 2:
                                netType = NetworkType._3G;
                                break;
                            case 3:
                                netType = NetworkType._4G;
                                break;
                            case 4:
                                netType = NetworkType._5G;
                                break;
                            default:
                                netType = NetworkType._0G;
                                break;
                        }
                    }
                }
            } catch ( Throwable e) {
            }
        }
        return netType.name();
    }


    /**
     * Maps a TelephonyManager network type code to 1 for 2G, 2 for 3G, 3 for 4G and 4 for 5G;
     * getNetworkType2 turns any other result into _0G.
     */
    public static int getNetworkGeneration(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1; //2G

            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2; //3G

            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA
                return 3; // 4G

            case TelephonyManager.NETWORK_TYPE_NR:
                return 4; // 5G

            // Covers NETWORK_TYPE_UNKNOWN and any code not listed above.
            default:
                return 0;
        }
    }

}
