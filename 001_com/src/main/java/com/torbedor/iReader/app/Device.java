package com.torbedor.iReader.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.torbedor.app.provider.Host;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * The build's channel, versions and the network type.
 *
 * <p>The channel goes by several names in the code (CHANNEL_ID, channelId, channelCode, CHANNEL,
 * P2, a); all hold the same value. It is the default channel until init reads the installed one.
 */
public class Device {

    /** The channel of a build that carries none. */
    public static final String DEFAULT_CHANNEL = "331002";

    /**
     * All six fields hold one value and must change together, which setChannel does.
     */
    public static String CHANNEL_ID = DEFAULT_CHANNEL;
    public static String channelId = DEFAULT_CHANNEL;
    public static String channelCode = DEFAULT_CHANNEL;
    public static String CHANNEL = DEFAULT_CHANNEL;
    public static String P2 = DEFAULT_CHANNEL;
    public static String a = DEFAULT_CHANNEL;

    /** The inner version sent as p3. */
    public static String APP_UPDATE_VERSION = "30040056";
    public static final String VERSION_NAME = "2.1.8.2";
    public static String APP_ID = "com.dorvadex.ddRead";
    /**
     * Built once at class load from the starting values; a later change of APP_UPDATE_VERSION does
     * not show here.
     */
    public static String APP_BUILD_INFO = VERSION_NAME + "(" + APP_UPDATE_VERSION + ")";

    /** The p29 value (empty until one is known); d is the same value. */
    public static String P29 = "";
    public static String d = "";

    /** The device id once init ran; "" before. */
    public static String deviceId = "";
    /** A tag that tells this install apart in local keys: device id, or the model when none. */
    public static String deviceTag = "";

    /** Extra url parameters that every request carries. */
    public static Map<String, String> EXTRA_PARAMS = new HashMap<>();

    /**
     * -1 means no start mode; volatile so a write on one thread is seen by a later read on
     * another.
     */
    private static volatile int startMode = -1;

    /**
     * synchronized so two calls do not interleave their channel and device id writes.
     */
    public static synchronized void init() {
        Context context = APP.getAppContext();
        try {
            String channel = Host.INSTANCE.getChannelId();
            // An empty channel, or a failing lookup, keeps the default channel.
            if (!TextUtils.isEmpty(channel)) {
                setChannel(channel);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        if (context != null) {
            try {
                // DeviceInfor must be initialised before the device id is read from it.
                DeviceInfor.init(context);
                deviceId = DeviceInfor.getDeviceId();
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        // Kept non-null, so callers can use deviceId as a string.
        if (deviceId == null) {
            deviceId = "";
        }
        // Without an id the model is used, so every device of that model without an id gets the
        // same tag.
        deviceTag = TextUtils.isEmpty(deviceId) ? Build.MODEL : deviceId;
    }

    private static void setChannel(String channel) {
        CHANNEL_ID = channel;
        channelId = channel;
        channelCode = channel;
        CHANNEL = channel;
        P2 = channel;
        a = channel;
    }

    public static String getChannel() {
        return CHANNEL_ID;
    }

    public static String getChannelId() {
        return CHANNEL_ID;
    }

    /** The inner version (p3), which PluginRely hands on as p3 and as the host version. */
    public static String getVersionName() {
        return APP_UPDATE_VERSION;
    }

    public static String getVersionId() {
        return APP_UPDATE_VERSION;
    }

    public static String getPackage() {
        Context context = APP.getAppContext();
        return context == null ? APP_ID : context.getPackageName();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** 3 for a tablet, 1 for a phone. */
    public static int getDeviceType() {
        return DeviceInfor.isTabletDevice() ? 3 : 1;
    }

    /** The start mode recorded for this launch (-1 for a plain start); reading it clears it. */
    public static int getStartMode() {
        // Read once: a second call in the same launch gets -1.
        int mode = startMode;
        startMode = -1;
        return mode;
    }

    public static void setStartMode(int mode) {
        startMode = mode;
    }

    /** The device parameters as an url query (pc=..&p2=..). */
    public static String getDeviceParams() {
        return DeviceInfor.getURL(APP.getAppContext());
    }

    /** The network type: -1 when offline, else the DeviceInfor code. */
    public static int getNetType() {
        return getNetType(APP.getAppContext());
    }

    public static int getNetType(Context context) {
        return DeviceInfor.getNetTypeImmediately(context, null);
    }

    /**
     * Same value as getNetType; the other network getters below are aliases too.
     */
    public static int d() {
        return getNetType();
    }

    public static int getNetworkType() {
        return getNetType();
    }

    public static int getNetworkType(Context context) {
        return getNetType(context);
    }

    public static int getNetworkState() {
        return getNetType();
    }

    public static int getCurrentNetType() {
        return getNetType();
    }
}
