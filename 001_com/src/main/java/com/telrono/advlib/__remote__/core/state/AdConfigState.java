package com.telrono.advlib.__remote__.core.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's shared state: what the request builders found out about the app, screen and
 * network, the switches from the server config, and the click info kept per app package. Device
 * ids start empty; the library fills only what its code reads.
 */
public final class AdConfigState {
    /** Value of the _DEVICECODE_ macro in report urls; no device code is kept. */
    public static String DEVICE_CODE = "";

    /**
     * Volatile, so values written on one thread are seen on others; compound updates are still not
     * atomic.
     */
    public static volatile boolean useHttp = false;
    /**
     * Boxed, so each has a null state besides true and false, and unboxing a null throws.
     */
    public static volatile Boolean aliCheatEnabled;
    public static volatile Boolean innoEnabled;
    public static volatile boolean isControl;

    public static volatile String packageName = "";
    public static volatile String appVersionName = "";
    public static volatile int appVersionCode;
    public static volatile String chromeUserAgent = "";
    public static volatile int networkType;
    public static volatile int screenWidth;
    public static volatile int screenHeight;
    public static volatile float density;
    /**
     * -1 keeps a count not yet taken apart from a count of 0.
     */
    public static volatile int iccCount = -1;

    public static volatile String androidId = "";
    public static volatile String imei = "";
    public static volatile String imei2 = "";
    public static volatile String imsi = "";
    public static volatile String meid = "";
    public static volatile String mac = "";
    public static volatile String oaid = "";
    public static volatile String tkid = "";
    public static volatile String tuid = "";
    public static volatile String lifetimeId = "";

    /**
     * One shared instance for the whole library.
     */
    public static final AisdkInfo aisdkInfo = new AisdkInfo();

    /** Click info of an ad by the package of the app it promotes. */
    public static final Map<String, Object> clkInfoCache = new ConcurrentHashMap<>();

    /**
     * Not instantiable; all state is static.
     */
    private AdConfigState() {
    }
}
