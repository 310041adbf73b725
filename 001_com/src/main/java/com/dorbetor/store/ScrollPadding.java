package com.dorbetor.store;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.ubixnow.utils.BaseUtils;

import java.util.TimeZone;

/**
 * Device facts sent with ad requests (screen, CPU, battery, operator, time zone, user agent).
 * Device ids are not read: the imei, oaid and ssid values stay empty whatever is allowed.
 */
public final class ScrollPadding {
    public static String cachedImei = "";
    public static String cachedOaid = "";
    /**
     * Read once when the class loads, so a later rotation or size change is not seen in these
     * fields.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    private ScrollPadding() {
    }

    public static int getScreenDensity() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static String getUserAgent() {
        try {
            Context context = BaseUtils.getContext();
            if (context != null) {
                return WebSettings.getDefaultUserAgent(context);
            }
        } catch (Throwable ignored) {
            // no WebView on this device
        }
        // Used when there is no context or the WebView call fails.
        return System.getProperty("http.agent", "");
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Battery level 0..1, or -1 when unknown. */
    public static float getBatteryLevel() {
        try {
            Context context = BaseUtils.getContext();
            if (context == null) {
                return -1f;
            }
            // A null receiver returns the last sticky battery broadcast without registering
            // anything.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) {
                return -1f;
            }
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level 45 of scale 100 gives 0.45. A missing level or a scale of 0 gives -1 instead
            // of dividing by zero.
            return level >= 0 && scale > 0 ? level / (float) scale : -1f;
        } catch (Throwable e) {
            return -1f;
        }
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getNetworkOperator() {
        try {
            Context context = BaseUtils.getContext();
            // No context or no telephony service gives an empty string. Otherwise this is the
            // numeric MCC+MNC code.
            TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : tm.getNetworkOperator();
        } catch (Throwable e) {
            return "";
        }
    }

    /** The Wi-Fi name is not read. */
    public static String getSsid() {
        return "";
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /** No advertising id is read. */
    public static String getOaid(boolean allow) {
        // allow is ignored. The result is always cachedOaid, which stays empty unless the public
        // field is assigned.
        return cachedOaid;
    }

    /** No IMEI is read. */
    public static String getImei(boolean allow) {
        // allow is ignored, as in getOaid.
        return cachedImei;
    }
}
