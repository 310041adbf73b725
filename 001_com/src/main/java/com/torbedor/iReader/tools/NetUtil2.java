package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The network state, by DeviceInfor's net type (-1: none, 3: wifi, other values: the mobile
 * access point). The names the callers use for "no network" answer alike.
 */
public class NetUtil2 {

    /** DeviceInfor's net type of a wifi connection. */
    public static final int WIFI = 3;

    private static int netType() {
        return DeviceInfor.getNetTypeImmediately(APP.getAppContext());
    }

    public static boolean isOffline() {
        // Only NET_UNKNOW counts as offline; every other type, wifi or mobile, counts as online.
        return netType() == DeviceInfor.NET_UNKNOW;
    }

    public static boolean isNetInvalid() {
        return isOffline();
    }

    public static boolean isNetworkUnavailable() {
        return isOffline();
    }

    public static boolean isNetworkError() {
        return isOffline();
    }

    public static boolean isNetworkInvalid() {
        return isOffline();
    }

    public static boolean isNetUnavailable() {
        return isOffline();
    }

    public static boolean isNetworkDisabled() {
        return isOffline();
    }

    public static boolean isNetworkAvailable() {
        return !isOffline();
    }

    /** Whether the connection is wifi or 4G, the ones fast enough for background work. */
    public static boolean isWifiOr4G() {
        int type = netType();
        if (type == WIFI) {
            return true;
        }
        // The subtype comes from DeviceInfor's stored network info, not from a fresh lookup.
        android.net.NetworkInfo info = DeviceInfor.activeNetworkInfo;
        // Mobile counts only when that info says LTE; a null info answers false.
        return type != DeviceInfor.NET_UNKNOW && info != null
                && info.getSubtype() == android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
    }

    /** Pings the host count times and appends the command's output to the log. */
    public static boolean ping(String host, int count, StringBuffer log) {
        if (host == null || host.length() == 0) {
            return false;
        }
        Process process = null;
        try {
            // At least one ping is sent, and -w 5 ends the command after 5 seconds, however many
            // replies are still due.
            process = new ProcessBuilder("ping", "-c", String.valueOf(Math.max(1, count)), "-w", "5", host)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (log != null) {
                    log.append(line).append('\n');
                }
            }
            // ping exits 0 when replies came back.
            return process.waitFor() == 0;
        } catch (Throwable e) {
            if (log != null) {
                log.append(e).append('\n');
            }
            return false;
        } finally {
            if (process != null) {
                // Runs even when reading failed midway, so the process never outlives the call.
                process.destroy();
            }
        }
    }
}
