package cn.jy.ad.code;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.text.TextUtils;

/** Network, memory and battery state for the device part of a request. Ids and places: none. */
public final class AdIdUtil {
    private AdIdUtil() {
    }

    public static String getAdId(Context context) {
        // No ids, addresses or SSID are taken; these all return "".
        return "";
    }

    public static String getAdInfo(Context context) {
        return "";
    }

    public static String getIpAddress(Context context) {
        return "";
    }

    public static String getSsid(Context context) {
        return "";
    }

    /** No location is taken: {0, 0}. */
    public static double[] getLocation(Context context) {
        return new double[]{0.0, 0.0};
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** "wifi", "mobile", or "none" without a connected network. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is only connecting reports "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean isWifiConnected(Context context) {
        return "wifi".equals(getNetworkType(context));
    }

    public static boolean isVpnActive(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static boolean isProxyEnabled(Context context) {
        // Only the JVM's http.proxyHost property is checked.
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    public static Integer getCpuCount(Context context) {
        return Runtime.getRuntime().availableProcessors();
    }

    private static ActivityManager.MemoryInfo memory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager the fields stay 0, so both memory figures read 0 MB.
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info;
    }

    /** In MB. */
    public static Integer getTotalMemory(Context context) {
        // The shift by 20 turns bytes into whole MB: 4,294,967,296 becomes 4096.
        return (int) (memory(context).totalMem >> 20);
    }

    /** In MB. */
    public static Integer getFreeMemory(Context context) {
        return (int) (memory(context).availMem >> 20);
    }

    /** In percent, or -1 when unknown. */
    public static Integer getBatteryLevel(Context context) {
        // A null receiver only reads the sticky battery intent; nothing is registered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example, level 45 with scale 50 gives 90. The division truncates.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /** Seconds since boot. */
    public static Integer getUptime() {
        // Truncated to whole seconds.
        return (int) (SystemClock.elapsedRealtime() / 1000L);
    }
}
