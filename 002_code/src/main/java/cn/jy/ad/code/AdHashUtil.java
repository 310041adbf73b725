package cn.jy.ad.code;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONObject;

/** Hashing, JSON and device-state helpers of the SDK. */
public final class AdHashUtil {
    private static Handler mainHandler;

    private AdHashUtil() {
    }

    /**
     * Created once on first use; synchronized so two threads can't each make one.
     */
    public static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Puts the value unless it is null; a failing put leaves the object as it was. */
    public static void putValue(JSONObject json, String key, Object value) {
        if (json == null || key == null || value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Exception ignored) {
        }
    }

    /** The preference key under which key's value is stored: its MD5 in hex. */
    public static String hashKey(String key) {
        return hashString(key);
    }

    /** MD5 of the text in lower-case hex, or null for null text. */
    public static String hashString(String text) {
        if (text == null) {
            return null;
        }
        try {
            // MD5 of the UTF-8 bytes gives 16 bytes, which is 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask makes negative bytes print as two digits, e.g. -1 as "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure gives null, the same as null input.
            return null;
        }
    }

    public static boolean isRooted() {
        // True if an "su" file exists in any of the three directories.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // No power service counts as screen off.
        return power != null && power.isInteractive();
    }

    public static boolean isDebugMode() {
        return Debug.isDebuggerConnected();
    }

    /** Whether a network is connected, or, with connectingCounts, connecting. */
    public static boolean isNetworkAvailable(Context context, boolean connectingCounts) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // With connectingCounts false, a connecting network counts as unavailable.
        return info != null && (connectingCounts ? info.isConnectedOrConnecting() : info.isConnected());
    }
}
