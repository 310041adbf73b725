/*
 * Collects device, screen, network and identifier data into static fields, then turns it into the
 * request query string and parameter map. init is the entry point: it reads build info, then
 * initTelepone reads screen size, SIM operator, Android ID and IMEI and may start two asynchronous
 * OAID lookups, then init caches the connection code and builds the query string with setURL. When
 * an identifier arrives later (saveOaid, or the IMEI read in initTelepone), the string is rebuilt
 * only if it already exists. Screen getters run initDisplayMetrics lazily while width or height is
 * still zero, and the network helpers share the code cached in netType.
 */
package com.torbedor.iReader.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.collection.ArrayMap;
import androidx.window.layout.WindowMetricsCalculator;

import app.antifraud.AntiFraudManager;
import app.bookshelf.AttributionReporter;
import app.eyecare.PermissionUtils;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.app.net.api.HttpKt;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sentry.SentryReporter;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import device.OaidFetcher;
import device.OaidResultListener;
import device.RomUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

/**
 * 设备信息
 */
public class DeviceInfor {
    public static final String TAG = "DeviceInfor";
    private static final String NAV_BAR_HEIGHT_KEY = "navigation_bar_height";
    private static final String NAV_BAR_MIN_KEY = "navigationbar_is_min";
    private static final int DEFAULT_VALUE = 0;
    private static float density;    //屏幕密度
    /**
     * Set by initDisplayMetrics to either the measured ydpi or densityDpi, whichever passes the
     * plausibility check; it is the divisor in the diagonal inch estimate.
     */
    private static float densityDpiY;//屏幕Y方向dpi
    private static float scaledDensity; //字体的缩放因子 一般等于mDensity
    /**
     * After initDisplayMetrics this always holds the shorter side and screenHeight the longer one,
     * so both stay the same across rotation; zero means not measured yet and makes
     * DisplayWidth/DisplayHeight run lazy init.
     */
    private static int screenWidth;  //屏幕宽
    private static int screenHeight; //屏幕高
    /**
     * Pixel-area bucket computed by getLCDType the first time it finds this null, then kept for
     * the rest of the process and sent as p5.
     */
    private static String lcdType;
    private static float screenInch;       //屏幕尺寸（几寸?)
    /**
     * screenInch rounded to the nearest integer; ScreenType and the first two ScreenInch
     * thresholds use this instead of the raw value.
     */
    private static int screenInchLevel;       //屏幕尺寸（几寸?)
    private static String buildDisplay;    //产品版本号
    private static String apkPackageName;  //软件包名
    private static String appName;         //软件名称  ireader_
    private static int cachedValue;
    private static int appVersionCode;     //软件版本号
    private static String simType;         //sim卡运营商
    /**
     * Stays empty until initRomId succeeds in reading the system property, and is reset to empty
     * whenever permission or consent is missing.
     */
    private static String romId = "";               //渠道号
    /**
     * Query string cached by setURL; while it is empty, getURL and getURLAndBoxId build it, and
     * saveOaid and initTelepone rebuild it only when it is non-empty.
     */
    private static String url;
    private static boolean needFixViVo;   //是否是VIVO机型需要修正，进入阅读界面
    private static boolean romIdLoaded;//读取渠道后的标志位,避免每次取渠道时重新读系统属性
    private static String androidId; //安卓id
    /**
     * Label of the latest fetcher result or error that was not saved, included in the OAID failure
     * reports.
     */
    private static String oaidSource;
    /**
     * Milliseconds since app start at which the fetcher thread answered; a positive value tells
     * the helper callback that the fetcher has finished.
     */
    private static long oaidElapsed;
    private static String imei;//设备IMEI
    private static String oaid;//设备OAID
    /**
     * Created at most once; together with PluginRely.oiadStartGet it keeps the fetcher lookup from
     * being started twice.
     */
    private static Thread oaidThread;
    /**
     * Last fetcher error; reportOaidErrorDetail attaches it to the failure report when present.
     */
    private static Throwable oaidError;
    /**
     * IMEI获取状态只上报一次的开关
     */
    private static boolean imeiLogEnabled = true;

    /**
     * Last NetworkInfo used by getNetTypeImmediately, either passed in or queried; overwritten on
     * every uncached lookup.
     */
    public static NetworkInfo activeNetworkInfo;

    private static final int zeroPlaceholder = 0;
    //联通
    public static final int SIM_UNICOM = 1;
    //电信
    public static final int SIM_TELECOM = 3;
    //未知
    public static final int SIM_INVALID = 2;
    //移动
    public static final int SIM_MOBILE = zeroPlaceholder;
    /**
     * 网络类型
     */
    public static final int NET_UNKNOW = -1; //未知
    public static final int NET_WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
    /**
     * init stores the raw connection code from getNetTypeImmediately here (3 for Wi‑Fi, APN codes
     * for mobile), not a NET_ constant; once it is not -1, every cached lookup returns it until
     * setNetType replaces it.
     */
    private static int netType = NET_UNKNOW;



    public static enum ScreenType {
        PHONE, PAD, TV;

        /**
         * Maps rounded inches to a type: 1–6 is PHONE, 7–14 is PAD, and everything else, including
         * 0 (not measured yet) and 15 or more, is TV. Example: level 10 gives PAD.
         */
        public static ScreenType getScreenType(int screenInchLevel) {
            ScreenType type = TV;
            if (screenInchLevel > 0 && screenInchLevel <= 6) {
                type = PHONE;
            } else if (screenInchLevel > 6 && screenInchLevel < 15) {
                type = PAD;
            }
            return type;
        }
    }

    public static enum ScreenInch {
        THREE, FOUR, FIVE, SIX, SEVEN, TEN;
    }

    public static ScreenType mScreenType;

    public static int mSDKVersion;

    public static String mBrand;

    public static String mModelNumber;

    public static String mAndroidVersion;

    /**
     * Network codes are packed as base‑100 digit fields, so each field must stay below 100; 99 is
     * the error value that parserNetType reads as unknown.
     */
    private static final int NET_CODE_MULTIPLIER = 100;
    private static final int DEFAULT_NET_CODE = NET_CODE_MULTIPLIER - 1;

    static long todayStartTime = DATE.getTodayStartTime();
    static long eightAmTime = todayStartTime + 8 * 60 * 60 * 1000;
    static long tenPmTime = todayStartTime + 22 * 60 * 60 * 1000;
    static long tomorrowStartTime = todayStartTime + 24 * 60 * 60 * 1000;
    /**
     * Valid OAID from the fetcher thread that was not saved right away; the helper callback falls
     * back to it when its own result is empty or invalid.
     */
    static String oaidFromSdk;

    public static String getLocalMacAddress() {
        return "";
    }

    @Deprecated
    public static String getOriginIMEI() {
        return "";
    }

    /**
     * Returns the raw cached IMEI, which is null until initTelepone reads one, whereas
     * getEncryptIMEI passes it through DeviceIdFormatter.
     */
    public static String getOriginIMEI2() {
        return imei;
    }

    @Deprecated
    public static String getEventImei() {
        return "";
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getNavigationBarHeight(activity, false);
    }

    /**
     * Picks one strategy: in multi-window mode the framework dimen is used; on devices matched by
     * isEMUI or the ScreenUtil check the dimen counts only while the system setting shows the bar;
     * with gesture navigation the height is 0; otherwise the app display size is subtracted from
     * the real size.
     */
    public static int getNavigationBarHeight(Activity activity, boolean isNeedStatusBarHeight) {
        if (activity == null) {
            return 0;
        }
        int barHeight = 0;
        if (APP.isInMultiWindowMode) {
            barHeight = getNavigationBarHeightNew(activity);
        } else {
            if ((isEMUI() || com.torbedor.iReader.tools.ScreenUtil.isHuaweiDevice())
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Resources resources = activity.getResources();
                int dimensionPixelSize = DEFAULT_VALUE;
                if (hasHWNavigationBar(activity)) {
                    dimensionPixelSize = getDimenSize(resources, NAV_BAR_HEIGHT_KEY);
                }
                barHeight = dimensionPixelSize;
            } else {
                if (navigationGestureEnabled(activity)) {
                    barHeight = DEFAULT_VALUE;
                } else {
                    // Example in portrait: real height 2400 and app display height 2256 give 144,
                    // minus the status bar height when isNeedStatusBarHeight is set.
                    Display disp = activity.getWindowManager().getDefaultDisplay();
                    if (disp == null) {
                        return 0;
                    }
                    int heightDisplay = disp.getHeight();
                    int widthDisplay = disp.getWidth();

                    DisplayMetrics metrics = new DisplayMetrics();
                    try {
                        // getRealMetrics is called through reflection; any failure is logged and
                        // the method returns 0 instead of throwing.
                        Class<?> disPlayClazz = Class.forName("android.view.Display");
                        @SuppressWarnings("unchecked")
                        Method mtd = disPlayClazz.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class});
                        mtd.invoke(disp, metrics);
                        // Orientation is inferred from which display side is longer; in landscape
                        // the bar is assumed to take width instead of height.
                        if (heightDisplay > widthDisplay) {
                            // 竖屏
                            return metrics.heightPixels - heightDisplay - (isNeedStatusBarHeight ? Util.getStatusBarHeight() : 0);
                        } else {
                            // 横屏
                            return metrics.widthPixels - widthDisplay;
                        }
                    } catch (Exception e) {
                        LOG.E("log",e.getMessage());
                        return DEFAULT_VALUE;
                    }
                }
            }
        }
        return barHeight;
    }

    /**
     * Reads the framework dimen, height in portrait and width in landscape, without checking
     * whether a bar is actually shown; the activity must be non-null.
     */
    public static int getNavigationBarHeightNew(Activity activity) {
        Display disp = activity.getWindowManager().getDefaultDisplay();
        int barHeight;
        if (disp.getHeight() > disp.getWidth()) {
            String navBarMinKey = "navigation_bar_height";
            // 竖屏
            barHeight = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier(navBarMinKey, "dimen", "android"));
        } else {
            // 横屏
            String navBarMinKey = "navigation_bar_width";
            barHeight = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier(navBarMinKey, "dimen", "android"));
        }
        return barHeight;
    }

    /**
     * 获取网络类型编码和APN编码 (网络类型编码*100 + APN编码)，出错时返回99
     */
    public static int getNetAndApnType(Context context) {
        // Starting from 99 means any exception in either lookup returns the error code, which
        // parserNetType maps to NET_UNKNOW.
        int netType = DEFAULT_NET_CODE;
        try {
            // Packs the telephony part (class*100 + type) two digits to the left of the connection
            // code. Example: class 3, type 13, connection code 1 gives 313*100 + 1 = 31301.
            int apnCode = getNetworkTypeCode(context) * NET_CODE_MULTIPLIER;
            int netCode = getNetTypeCode(context);
            netType = netCode + apnCode;
        } catch (Throwable e) {
        }
        return netType;
    }

    private static int getNetTypeCode(Context context) {
        // A null context and an unknown (-1) connection both become 99, so the error survives into
        // the lowest field.
        if (context == null) {
            return DEFAULT_NET_CODE;
        }
        int net = getNetTypeImmediately(context);
        return net == -1 ? DEFAULT_NET_CODE : net;
    }

    /**
     * Returns class*100 + telephony network type, or 0 when there is no context, no telephony
     * service, or the reported type is 0.
     */
    private static int getNetworkTypeCode(Context context) {
        if (context == null) {
            return zeroPlaceholder;
        }
        int code = zeroPlaceholder;
        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMan == null) {
            return code;
        }
        int networkType = telMan.getNetworkType();
        if (networkType == 0) {
            return code;
        }
        Class<? extends TelephonyManager> mclass2 = telMan.getClass();
        try {
            // getNetworkClass is a hidden TelephonyManager method reached by reflection; if it is
            // missing or fails, code stays 0 and only the raw type is returned, e.g. 13.
            Method m2 = mclass2.getDeclaredMethod("getNetworkClass", int.class);
            Object netCode = m2.invoke(telMan, networkType);
            code = (Integer) netCode;
        } catch (Exception e) {
        }

        return code * NET_CODE_MULTIPLIER + networkType;
    }

    /**
     * 解析网络类型：WIFI、2G、3G、4G或未知
     */
    public static int parserNetType() {
        // Splits the three base‑100 fields packed by getNetAndApnType. Example: 31301 gives
        // connection 1, type 13, class 3, so the method returns NET_4G.
        int netAndApnType = getNetAndApnType(APP.getAppContext());
        int apnCode = netAndApnType % 100;
        int networkType = netAndApnType / 100 % 100;
        int networkClass = netAndApnType / 10000 % 100;
        // 99 can only come from the error paths of getNetAndApnType or getNetTypeCode.
        if (apnCode == 99) {
            return NET_UNKNOW;
        }
        // Connection code 3 is the value getNetTypeImmediately returns for Wi‑Fi, so Wi‑Fi wins
        // over any cellular information.
        if (apnCode == 3) {
            return NET_WIFI;
        }
        // When reflection supplied a class, that class decides before the raw telephony type is
        // considered.
        if (networkClass == 3) {
            return NET_4G;
        }
        if (networkClass == 2) {
            return NET_3G;
        }
        if (networkClass == 1) {
            return NET_2G;
        }
        // Used when the class is 0: the raw TelephonyManager network type decides, with 13
        // (NETWORK_TYPE_LTE) counted as 4G.
        switch (networkType) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return NET_2G;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return NET_3G;
            case 13:
                return NET_4G;
            default:
                // Last resort: the connection code from the APN-name table in
                // getNetTypeImmediately decides; codes 4 and 5 come from the two 3G APN names.
                switch (apnCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 8:
                    case 9:
                    case 10:
                        return NET_2G;
                    case 4:
                    case 5:
                        return NET_3G;
                    default:
                        // This case covers class values other than 1–3 together with an unlisted
                        // nonzero type; both are then treated as 3G.
                        if (networkClass != 0 && networkType != 0) {
                            return NET_3G;
                        }
                        return NET_UNKNOW;
                }
        }
    }

    /**
     * IMEI的加密形式
     */
    public static String getEncryptIMEI() {
        return DeviceIdFormatter.format(imei);
    }

    /**
     * Formats whatever getDeviceId chose (IMEI, Android ID or UTDID), so the result is not
     * necessarily derived from an IMEI.
     */
    public static String getIMEI() {
        return DeviceIdFormatter.format(getDeviceId());
    }

    public static String getOaid() {
        // Below API 28 an empty string is returned even if a value was set, matching initTelepone,
        // which only starts OAID lookups from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return oaid;
        }
        return "";
    }

    public static String getAndroidId() {
        return androidId;
    }

    /**
     * 华为导航栏是否显示
     *
     * @return true:有  false:没有
     */
    public static boolean hasHWNavigationBar(Context context) {
        // A null context counts as bar present; a non-zero setting means the user hid the bar;
        // below API 17 the bar is assumed present.
        boolean flag = false;
        if (context == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 这个返回值1-为隐藏，0-显示
            if (Settings.Global.getInt(context.getContentResolver(), NAV_BAR_MIN_KEY, DEFAULT_VALUE) != 0) {
                flag = false;
            } else {
                flag = true;
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 是否有虚拟按键
     */
    public static boolean hasNavigationBar(Context context) {
        // Starts as true, so a reflection failure reports a bar. Portrait compares heights only;
        // landscape reports a bar if either side differs. The context must be non-null.
        boolean hasNavigationBar = true;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowManager.getDefaultDisplay();
        if (disp == null) {
            return false;
        }
        int heightDisplay = disp.getHeight();
        int widthDisplay = disp.getWidth();
        try {
            Class<?> disp1 = Class.forName("android.view.Display");
            Method method = disp1.getMethod("getRealSize", Point.class);
            Point realSize = new Point();
            method.setAccessible(true);
            method.invoke(disp, realSize);
            int heightReal = realSize.y;
            int widthReal = realSize.x;
            if (heightDisplay > widthDisplay) {
                hasNavigationBar = heightReal != heightDisplay ? true : false;
            } else {
                hasNavigationBar = widthReal != widthDisplay ? true : (heightReal != heightDisplay ? true : false);
            }
            return hasNavigationBar;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    /**
     * 是否华为手机
     *
     * @return
     */
    public static boolean isEMUI() {
        boolean bStatus = false;

        // Detection relies only on the property being present in build.prop under the system root;
        // an unreadable file or a missing key gives false.
        try {
            File root = Environment.getRootDirectory();
            java.util.Properties cc = new java.util.Properties();
            File path = new File(root, "build.prop");
            cc.load(new FileInputStream(path));
            String value = cc.getProperty("ro.build.hw_emui_api_level", null);
            if (value != null) {
                bStatus = true;
            }
        } catch (Exception e) {
        }

        return bStatus;
    }

    /**
     * 初始化SDK版本和软件版本信息。
     */
    private static void initBuildInfo() {
        /* SDK版本，软件版本 */
        mBrand = Build.BRAND;
        mModelNumber = Build.MODEL;
        mAndroidVersion = Build.VERSION.RELEASE;
        buildDisplay = Build.DISPLAY;
        // 超过32位时截取
        if (buildDisplay != null && buildDisplay.length() > 32) {
            // Keeps at most the first 32 characters of the build display string.
            buildDisplay = buildDisplay.substring(0, 32);
        }
        mSDKVersion = Build.VERSION.SDK_INT;
    }

    /**
     * 初始化屏幕信息
     */
    private static void initDisplayMetrics() {
        // 获取Activity防止动态变化，切屏屏幕尺寸不对问题
        Rect displayMaxWindowMetrics = null;
        android.util.DisplayMetrics dm = null;
        // Prefers the current activity's window bounds and resources; without an activity,
        // application resources are used and a rectangle of the metrics size replaces the bounds.
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            displayMaxWindowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).getBounds();
            dm = activity.getResources().getDisplayMetrics();
        }
        if (dm == null) {
            Resources res = IreaderApplication.getInstance().getResources();
            dm = res.getDisplayMetrics();
        }

        if (dm != null && displayMaxWindowMetrics == null) {
            displayMaxWindowMetrics = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        }

        // Sorting the sides makes the values independent of orientation. Example: a 2340x1080
        // landscape window still gives width 1080 and height 2340.
        screenWidth = Math.min(displayMaxWindowMetrics.width(), displayMaxWindowMetrics.height());
        screenHeight = Math.max(displayMaxWindowMetrics.width(), displayMaxWindowMetrics.height());
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        /**
         * dm.ydpi:有的手机测出来的实际值不准，偏差过大时使用densityDpi
         */
        final float ydpi = dm.ydpi;
        final int densityDpi = dm.densityDpi;
        // Integer arithmetic sets the accepted ydpi window; for densityDpi 440 it is 352 < ydpi <
        // 528, and outside it densityDpi is used.
        if (ydpi > densityDpi * 4 / 5 && ydpi < densityDpi * 6 / 5) {
            densityDpiY = ydpi;
        } else {
            densityDpiY = densityDpi;
        }
        // Diagonal inches are the pixel diagonal divided by dpi. Example: 1080x2340 at 400 dpi
        // gives sqrt(6,642,000) ≈ 2577 px, so about 6.44 in, level 6, PHONE.
        screenInch = (float) (Math.sqrt(Math.pow(screenWidth, 2)
                + Math.pow(screenHeight, 2)) / densityDpiY);
        screenInchLevel = Math.round(screenInch);
        LOG.E("LOG", "initDisplayMetrics ScreenInch:" + screenInchLevel + "," + screenInch + " mScreenWidth:" + screenWidth + " mScreenHeight:" + screenHeight);
        mScreenType = ScreenType.getScreenType(screenInchLevel);
        // getLCDType only computes when lcdType is null, so calls after the first one keep the
        // original bucket.
        lcdType = getLCDType();
    }

    /**
     * 判断是否需要对VIVO机型进行特殊处理
     */
    private static void initVivoFlag() {
        // Only the two listed model names set the flag; an empty brand returns early and leaves
        // the previous value in place.
        boolean needFix = false;
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            return;
        }
        if (brand.equalsIgnoreCase("VIVO")) {
            String model = Build.MODEL;
            if ("vivo Y51A".equalsIgnoreCase(model) || "vivo X20A".equalsIgnoreCase(model)) {
                needFix = true;
            }
        }
        needFixViVo = needFix;
    }

    public static boolean isNeedFixViVo() {
        return needFixViVo;
    }

    /**
     * 返回当前屏幕像素密度逻辑
     */
    public static final float displayDensity(Context context) {
        // Reads the live density from the given context instead of the value cached at init, so it
        // follows configuration changes.
        if (context == null) {
            return 0;
        }
        DisplayMetrics runtimeMetrics = context.getResources().getDisplayMetrics();
        float showDensity = runtimeMetrics.density;
        return showDensity;
    }

    /**
     * 返回当前屏幕像素密度
     */
    public static float getDensity() {
        return density;
    }

    public static float getScaledDensity() {
        return scaledDensity;
    }

    public static float getDensityDpiY() {
        return densityDpiY;
    }

    public static ScreenInch getScreenInch() {
        // The first two thresholds use the rounded level and the rest use the raw inches. Example:
        // 5.6 in rounds to level 6 and passes the first two tests, but 5.6 < 6.0 gives FIVE; 8.0
        // or more gives TEN.
        if (screenInchLevel < 4) {
            return ScreenInch.THREE;
        }
        if (screenInchLevel < 5) {
            return ScreenInch.FOUR;
        }
        if (screenInch < 6.0) {
            return ScreenInch.FIVE;
        }
        if (screenInch < 7.0) {
            return ScreenInch.SIX;
        }
        if (screenInch < 8.0F) {
            return ScreenInch.SEVEN;
        }
        return ScreenInch.TEN;
    }

    public static float getScreenInchF() {
        return screenInch;
    }

    public static String getLCDType() {
        // Computed once. If display init has not run yet, the sides are read from application
        // resources and sorted into short and long before the area is taken.
        if (lcdType == null) {
            // 宽高为0时重新算一遍
            if (screenWidth == 0 || screenHeight == 0) {
                // 屏幕
                Resources resources = IreaderApplication.getInstance().getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;

                if (dm.widthPixels < dm.heightPixels) {
                    screenWidth = dm.widthPixels;
                } else {
                    screenWidth = dm.heightPixels;
                }
                if (dm.widthPixels > dm.heightPixels) {
                    screenHeight = dm.widthPixels;
                } else {
                    screenHeight = dm.heightPixels;
                }
            }
            // Buckets the pixel area: up to 307,200 gives "10", up to 518,400 "12", up to
            // 1,024,000 "16", and anything larger "19". Example: 1080*2340 = 2,527,200 gives "19".
            int sum = screenWidth * screenHeight;
            if (sum <= 307200) {//640*480
                lcdType = "10";
            } else if (sum <= 518400) { //800*648
                lcdType = "12";
            } else if (sum <= 1024000) {
                lcdType = "16";
            } else {
                lcdType = "19";
            }
        }
        return lcdType;
    }

    /**
     * Lazy init goes through initDisplayMetrics only; the value is the shorter side, not the
     * current window width.
     */
    public static int DisplayWidth() {
        //屏幕尺寸未初始化时先初始化
        if (screenWidth == 0) {
            initDisplayMetrics();
        }
        return screenWidth;
    }

    /**
     * Returns the current window width, which depends on orientation, taken from the current
     * activity; with no activity or on an exception it falls back to the default display of the
     * given context.
     */
    public static int DisplayWidth(Context context) {
        try {
            Activity activity = APP.getCurrActivity();
            if (activity != null) {
                return WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).getBounds().width();
            }
        } catch (Exception e) {
        }
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Same lazy rule as DisplayWidth; returns the longer side.
     */
    public static int DisplayHeight() {
        if (screenHeight == 0) {
            initDisplayMetrics();
        }
        return screenHeight;
    }

    public static int DisplayHeight(Context context) {
        try {
            Activity activity = APP.getCurrActivity();
            if (activity != null) {
                return WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).getBounds().height();
            }
        } catch (Exception e) {
        }
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Returns the name of the Settings key that signals gesture or hidden-bar navigation for the
     * device brand; empty or unlisted brands get NAV_BAR_MIN_KEY, and one brand branch picks a
     * different key for two specific model names.
     */
    public static String getDeviceInfo() {
        String navBarMinKey = NAV_BAR_MIN_KEY;
        String brand = Build.BRAND;
        // 针对不同的手机网上找到一些合适的方法
        if (TextUtils.isEmpty(brand)) {
            return navBarMinKey;
        }

        if (brand.equalsIgnoreCase("HUAWEI")) {
            navBarMinKey = NAV_BAR_MIN_KEY;
        } else if (brand.equalsIgnoreCase("XIAOMI")) {
            // 小米手机
            navBarMinKey = "force_fsg_nav_bar";
        } else if (brand.equalsIgnoreCase("Redmi")) {
            navBarMinKey = "force_fsg_nav_bar";
        } else if (brand.equalsIgnoreCase("Meitu")) {
            // 美图手机
            navBarMinKey = "force_fsg_nav_bar";
        } else if (brand.equalsIgnoreCase("VIVO")) {
            // VIVO手机
            navBarMinKey = "navigation_gesture_on";
        } else if (brand.equalsIgnoreCase("OPPO")) {
            // OPPO手机
            String model = Build.MODEL;
            if ("PCNM00".equalsIgnoreCase(model) || "PCAM00".equalsIgnoreCase(model)) {
                navBarMinKey = "manual_hide_navigationbar";
            } else {
                navBarMinKey = "navigation_gesture_on";
            }
        } else if (brand.equalsIgnoreCase("GIONEE")) {
            // 金立手机
            navBarMinKey = "gesture_replace_navigation_bar";
        } else if (brand.equalsIgnoreCase("OnePlus")) {
            navBarMinKey = "oneplus_fullscreen_gesture_type";
        }
        return navBarMinKey;
    }

    /**
     * 是否启动手势滑动
     */
    public static boolean navigationGestureEnabled(Context context) {
        // Looks the key up in Global, then System, then Secure, and the first non-zero value wins;
        // below API 17 the answer is always false.
        String navBarMinKey = getDeviceInfo();
        int val = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val = Settings.Global.getInt(context.getContentResolver(), navBarMinKey, 0);
            if (val == 0) {
                val = Settings.System.getInt(context.getContentResolver(), navBarMinKey, 0);
            }
            if (val == 0) {
                val = Settings.Secure.getInt(context.getContentResolver(), navBarMinKey, 0);
            }
        }
        return val != 0;
    }

    /**
     * 直接读取dimen中的数据
     *
     * @param res
     * @param key
     * @return
     */
    private static int getDimenSize(Resources res, String key) {
        // Returns 0 when the framework has no such dimen, instead of letting getDimensionPixelSize
        // throw.
        int resourceId = res.getIdentifier(key, "dimen", "android");
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 是否pad
     */
    public static boolean isTabletDevice() {
        // Tablet means the configuration's screen size bucket is LARGE or larger.
        return (APP.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 低内存设备
     *
     * @param context
     */
    public static boolean isLowMemory(Context context) {
        // Estimates 28 bytes per screen pixel (7 × 4) and compares that with half the maximum
        // heap. Example: 1080×2340 = 2,527,200 px × 28 ≈ 70.8 MB against 256 MB / 2 = 128 MB gives
        // false.
        long vmHeap = Runtime.getRuntime().maxMemory();
        WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        long pixels = winMgr.getDefaultDisplay().getWidth() * winMgr.getDefaultDisplay().getHeight();
        if (pixels * 7 * 4 > vmHeap / 2)
            return true;
        else
            return false;
    }

    public static String getAPPName(Context ct) {
        // The prefixed name is cached after the first call, so later calls ignore the context.
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        String apkName = ApkPackageUtil.getApkName(ct);
        appName = "ireader_" + apkName;
        return appName;
    }

    public static int getAppVersionCode(Context ct) {
        // The version is cached only when it is positive, so a zero result is looked up again on
        // the next call.
        if (appVersionCode > 0) {
            return appVersionCode;
        }
        String apkPath = ApkPackageUtil.getApkPath(ct);
        appVersionCode = ApkPackageUtil.getApkVersionCode(ct, apkPath);
        return appVersionCode;
    }

    /**
     * 获取软件包名
     *
     * @return
     */
    public static String getApkPackageName() {
        return apkPackageName;
    }

    /**
     * 判断蜂窝网络是否已插入手机卡
     */
    public static boolean isSimReady(Context context) {
        // True only in SIM_STATE_READY; a missing telephony service gives false.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        return false;
    }

    private static String shiftDigits(String src) {
        if (src == null) {
            return "";
        }
        int length = src.length();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            char c = src.charAt(i);
            if (c >= '0' && c <= '9')
                c = (char) (c + 10 + 2 + 5);
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * For a null value the NullPointerException is swallowed and null is returned; otherwise the
     * value is form-encoded as UTF-8, with spaces becoming '+'.
     */
    public static String urlEncode(String value) {
        String encodeStr = value;
        try {
            encodeStr = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
        } catch (NullPointerException e) {
        }
        return encodeStr;
    }

    /**
     * 初始化全局参数：网络分类，屏幕分辨率等
     */
    public static synchronized void init(Context ct) {
        // A repeat call returns early only when an earlier run finished and both screen sides are
        // non-zero; initialized is set even when a step throws, so the early return depends on the
        // sizes.
        try {
            if (initialized && screenWidth!=0 && screenHeight!=0){
                return;
            }
            apkPackageName = ct.getPackageName();
            if (TextUtils.isEmpty(apkPackageName)) {
                apkPackageName = "";
            }
            // initBuildInfo and initTelepone run before setURL because they fill mModelNumber,
            // simType, androidId, imei and the screen data that the query string reads.
            initBuildInfo();
            initTelepone(ct);
            getAPPName(ct);
            getAppVersionCode(ct);
            // 联调渠道
            initRomId();

            // Caching the raw connection code lets later getNetTypeImmediately calls return
            // without querying ConnectivityManager.
            int netTypeImmediately = getNetTypeImmediately(ct);
            setNetType(netTypeImmediately);
            //必须放在后面
            setURL(ct);
            initVivoFlag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialized = true;
    }

    private static boolean initialized;

    /**
     * 获取电话信息
     */
    public static void initTelepone(Context context) {
        if (context == null) {
            return;
        }
        // OAID lookups need API 28+ and privacy consent (isAllowGetDeviceInfoByPackageTime always
        // returns false); PluginRely.oiadStartGet lets them start at most once per process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (PluginRely.isAllowPrivacyAndAgreement() || isAllowGetDeviceInfoByPackageTime())) {
            if (!PluginRely.oiadStartGet) {
                PluginRely.oiadStartGet = true;
                if (oaidThread == null) {
                    // The fetcher runs on its own thread and its exceptions are swallowed, so a
                    // failure here only shows up through the callbacks or not at all.
                    oaidThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                OaidFetcher.fetch(context, new OaidResultListener() {

                                    @Override
                                    public void onResult(String oaidSource, String oaidResult) {
                                        LOG.E("OAID_DeviceInfor", "onOAIDGetComplete：source : " + oaidSource + ", result : " + oaidResult);
                                        // Recording the elapsed time marks the fetcher as finished
                                        // for the helper callback's failure check.
                                        oaidElapsed = getTimeSinceAppStart();
                                        if (OAIDHelper.isOAIDValid(oaidResult)) {
                                            oaidFromSdk = oaidResult;
                                            // A valid result with this one source label is saved
                                            // immediately; results from other sources are saved
                                            // only if the helper has already answered (oaidGetTime
                                            // > 0) without a valid OAID, otherwise they wait in
                                            // oaidFromSdk for the helper callback.
                                            if ("荣耀".equals(oaidSource)) {
                                                LOG.E("OAID_DeviceInfor", "onOAIDGetComplete：updateOaid ");
                                                saveOaid(oaidResult, context);
                                            } else if (PluginRely.oaidGetTime <= 0 || OAIDHelper.isOAIDValid(oaid)) {
                                            } else {
                                                saveOaid(oaidResult, context);
                                            }
                                        } else {
                                            // For an invalid result, the labelled source reports
                                            // at once; for other sources failure is reported only
                                            // if the helper has finished without a valid OAID, so
                                            // whichever path finishes second sends the report.
                                            if ("荣耀".equals(oaidSource)) {
                                                HashMap<String, String> keyValues = new HashMap<>();
                                                keyValues.put("get_oaid_source", DeviceInfor.oaidSource);
                                                PluginRely.reportCustomErr("获取oaid失败", "oaid_obtain_failure", keyValues);
                                            } else if (PluginRely.oaidGetTime > 0 && !OAIDHelper.isOAIDValid(oaid)) {
                                                DeviceInfor.oaidSource = oaidSource;
                                                reportOaidFailure();
                                            } else {
                                                DeviceInfor.oaidSource = oaidSource;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(String oaidSource, Throwable e) {
                                        // Errors follow the same split as invalid results, and the
                                        // error is also kept so reportOaidErrorDetail can attach
                                        // it.
                                        oaidElapsed = getTimeSinceAppStart();
                                        if ("荣耀".equals(oaidSource)) {
                                            HashMap<String, String> keyValues = new HashMap<>();
                                            keyValues.put("get_oaid_source", DeviceInfor.oaidSource);
                                            PluginRely.reportCustomErr("获取oaid失败", "oaid_obtain_failure", e, keyValues);
                                        } else if (PluginRely.oaidGetTime > 0 && !OAIDHelper.isOAIDValid(oaid)) {
                                            DeviceInfor.oaidSource = oaidSource;
                                            DeviceInfor.oaidError = e;
                                            reportOaidFailure();
                                        } else {
                                            DeviceInfor.oaidSource = oaidSource;
                                            DeviceInfor.oaidError = e;
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    });
                    oaidThread.start();
                }

                //非荣耀新机，使用移动安全联盟SDK获取OAID
                try {
                    // The helper lookup is skipped when RomUtils.isHonorNewDevice is true, leaving
                    // the fetcher thread as the only source.
                    boolean isHonorNewDevice = RomUtils.isHonorNewDevice();
                    if (!isHonorNewDevice) {
                        LOG.E("OAID_DeviceInfor", "initTelepone：非荣耀新机，尝试使用移动安全联盟SDK获取OAID");
                        OAIDHelper oaidHelper = new OAIDHelper(new OAIDHelper.OAIDCallback() {
                            @Override
                            public void onOaidResult(String loadResult) {
                                // Setting oaidGetTime is how the fetcher listener learns that the
                                // helper has answered.
                                PluginRely.oaidGetTime = getTimeSinceAppStart();
                                if (!TextUtils.isEmpty(loadResult)) {
                                    // Preference order: a valid helper result, then a valid
                                    // fetcher result, then the helper's invalid but non-empty
                                    // result, so a value is always stored on this branch.
                                    if (OAIDHelper.isOAIDValid(loadResult)) {
                                        saveOaid(loadResult, context);
                                    } else {
                                        if (OAIDHelper.isOAIDValid(oaidFromSdk)) {
                                            saveOaid(oaidFromSdk, context);
                                        } else {
                                            saveOaid(loadResult, context);
                                        }
                                    }
                                } else {
                                    // On an empty result, failure status is tracked for logged-in
                                    // users, the fetcher value is used if valid, and an OAID
                                    // failure is reported only if the fetcher already answered
                                    // (oaidElapsed > 0).
                                    if (TextUtils.isEmpty(PluginRely.oiadErrMsg)) {
                                        PluginRely.oiadErrMsg = "oaid异常为空";
                                    }
                                    if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                                        SensorsDataHelper.trackDeviceInfoStatus("oaid", "fail", PluginRely.oiadErrMsg, IreaderApplication.getStartTime(), PluginRely.oaidGetTime, "是");
                                    }
                                    if (OAIDHelper.isOAIDValid(oaidFromSdk)) {
                                        saveOaid(oaidFromSdk, context);
                                    } else if (oaidElapsed > 0) {
                                        reportOaidFailure();
                                    }
                                }
                            }
                        });
                        oaidHelper.getDeviceIds(context);
                    } else {
                        LOG.E("OAID_DeviceInfor", "initTelepone：荣耀新机，不使用移动安全联盟SDK获取OAID");
                    }
                } catch (Throwable e) {
                    // Any throwable while starting the helper is reported instead of propagated,
                    // so the rest of device init still runs.
                    HashMap<String, String> keyValues = new HashMap<>();
                    keyValues.put("resp_data", e.getMessage());
                    SentryReporter.reportError("接口报警：OAID获取异常", keyValues, e);
                }
            }
        }
        appName = getAPPName(context);

        // These are provisional sizes from the default display; initDisplayMetrics right after
        // replaces them with sorted sides.
        WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (winMgr != null && winMgr.getDefaultDisplay() != null) {
            screenWidth = winMgr.getDefaultDisplay().getWidth();
            screenHeight = winMgr.getDefaultDisplay().getHeight();
        }
        initDisplayMetrics();
        // simType stays "2" unless a ready SIM reports an operator; the inline comments map the
        // listed operator codes to the SIM_ constants, and any other non-empty operator string is
        // stored unchanged.
        simType = SIM_INVALID + "";// 初始化设置为2，表明是未知
        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a telephony service the method returns here, so Android ID and IMEI are not
            // read on this path and imeiLogEnabled stays set.
            if (tm == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        int simState = tm.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            String operator = tm.getSimOperator();
            if (operator.length() > 0) {
                if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                    simType = "0";// SIM_MOBILE
                } else if (operator.equals("46001")) {
                    simType = "1";// SIM_UNICOM
                } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
                    simType = "3";// SIM_TELECOM
                } else {
                    simType = operator;
                }
            }
        }

        // Android ID needs both the PluginRely switch and privacy consent; otherwise androidId
        // keeps its previous value.
        if (PluginRely.isAllowAndroid() && PluginRely.isAllowPrivacyAndAgreement()) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PluginRely.isAllowIMEI() && PluginRely.isAllowPrivacyAndAgreement()) {
            if (PermissionUtils.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
                DeviceIdAccess.prepare();
                try {
                    // The default slot is tried first and slot 1 only if that gave nothing; any
                    // throwable leaves imei as it was.
                    imei = tm.getDeviceId();
                } catch (Throwable t) {
                }
                try {
                    if (TextUtils.isEmpty(imei)) {
                        imei = tm.getDeviceId(1);
                    }
                } catch (Throwable t) {
                }

                if (TextUtils.isEmpty(imei)) {
                    // Status events go only to logged-in users and only on the first pass, because
                    // imeiLogEnabled is cleared after this block.
                    if (!TextUtils.isEmpty(Account.getInstance().getUserName()) && imeiLogEnabled) {
                        SensorsDataHelper.trackDeviceInfoStatus("imei", "fail", "imei获取失败", IreaderApplication.getInstance().getStartTime(), System.currentTimeMillis() - IreaderApplication.getInstance().getStartTime(), "");
                    }
                } else {
                    // 获取成功，上报imei获取状态
                    if (!TextUtils.isEmpty(Account.getInstance().getUserName()) && imeiLogEnabled) {
                        SensorsDataHelper.trackDeviceInfoStatus("imei", "success", "", IreaderApplication.getInstance().getStartTime(), System.currentTimeMillis() - IreaderApplication.getInstance().getStartTime(), "");
                    }
                }
                com.torbedor.iReader.adThird.SensorsTracker.reportAscribeAsync(4);
                // If the query string was already built, it is rebuilt so p30 carries the new
                // IMEI, then the IMEI is reported for attribution.
                if (!TextUtils.isEmpty(url)) {
                    DeviceInfor.setURL(IreaderApplication.getInstance().getPluginContext());
                    fetchTFReportIMEI();
                }
            } else {
                if (!TextUtils.isEmpty(Account.getInstance().getUserName()) && imeiLogEnabled) {
                    SensorsDataHelper.trackDeviceInfoStatus("imei", "fail", "imei无权限", IreaderApplication.getInstance().getStartTime(), System.currentTimeMillis() - IreaderApplication.getInstance().getStartTime(), "");
                }
            }
        } else {
            if (!TextUtils.isEmpty(Account.getInstance().getUserName()) && imeiLogEnabled) {
                SensorsDataHelper.trackDeviceInfoStatus("imei", "fail", "imei不允许获取", IreaderApplication.getInstance().getStartTime(), System.currentTimeMillis() - IreaderApplication.getInstance().getStartTime(), "");
            }
        }

        // Clearing the switch after the first pass keeps later calls from sending IMEI status
        // again, whatever the outcome was.
        imeiLogEnabled = false;
        if (imei != null) {
            imei = imei.trim();
        }

        LOG.I("获取设备信息", "明文mIMEI=" + imei);
        LOG.I("获取设备信息", "明文mAndroidId=" + androidId);
    }

    public static void fetchTFReportIMEI() {
        // Reports only a non-empty IMEI; fetchTFReportOAID below applies the same rule to the
        // OAID.
        if (!TextUtils.isEmpty(imei)) {
            new AttributionReporter().report("imei");
        }
    }

    public static void fetchTFReportOAID() {
        if (!TextUtils.isEmpty(oaid)) {
            new AttributionReporter().report("oaid");
        }
    }

    static void reportOaidFailure() {
        reportOaidErrorDetail();
    }

    private static void reportOaidErrorDetail() {
        HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put("get_oaid_source", DeviceInfor.oaidSource);
        keyValues.put("oaid_err_msg", PluginRely.oiadErrMsg);
        // Attaches the stored fetcher error when one exists, otherwise sends the key-value report
        // alone.
        if (oaidError == null) {
            PluginRely.reportCustomErr("获取oaid失败", "oaid_obtain_failure", keyValues);
        } else {
            PluginRely.reportCustomErr("获取oaid失败", "oaid_obtain_failure", oaidError, keyValues);
        }
    }

    private static long getTimeSinceAppStart() {
        // Milliseconds elapsed since IreaderApplication's recorded start time; the OAID code uses
        // it as a timestamp and as a finished flag when positive.
        Date date = new Date();
        long currentTime = date.getTime();
        long startTime = IreaderApplication.getStartTime();
        return currentTime - startTime;
    }

    /**
     * 获取设备Id，获取顺序：IMEI > ANDROID ID > UTDID
     *
     * @return
     */
    public static String getDeviceId() {
        // Priority is IMEI, then Android ID, then the URL-encoded UTDID when the privacy dialog
        // was agreed; if none is available or UTDID throws, a fixed fallback string is returned.
        if (!TextUtils.isEmpty(imei)) {
            return DeviceIdFormatter.format(imei);
        } else if (!TextUtils.isEmpty(androidId)) {
            return DeviceIdFormatter.format(androidId);
        } else {
            if (PrivacyDialogHelper.isPrivacyAgreed()) {
                try {
                    String utDeviceId = UTDevice.getUtdid(APP.getAppContext());
                    return Util.urlEncode(utDeviceId);
                } catch (Exception e) {
                    LOG.e("Could not get device id");
                }
            }
            //exceptional situation
            return "ffffffffffffffffffffffff";
        }
    }

    /**
     * Synchronized access that builds the query string on first use.
     */
    public static synchronized String getURL(Context context) {
        return getUrlInternal(context);
    }

    /**
     * 获取URL，并且如果数美的BoxId有效，则追加BoxId到p35的URL参数上
     */
    public static String getURLAndBoxId(Context context) {
        //防止Url为空的情况
        if (TextUtils.isEmpty(url)) {
            // Builds the string from the current static state when nothing is cached yet.
            setURL(context);
        }
        // Appends p35 with the current box id when DeviceIdFormatter.getType returns 0 for it,
        // otherwise tries the previous box id with the same test; if both fail, or the box id is
        // not ready, the cached url is returned unchanged.
        if (AntiFraudManager.isBoxIdReady()) {

            String boxId = AntiFraudManager.getBoxId();
            LOG.E("shumei_DeviceInfor", "getURLAndBoxId: boxId = " + boxId);
            if (app.device.DeviceIdFormatter.INSTANCE.getType(boxId) == 0) {
                String result = url + "&p35=" + DeviceInfor.urlEncode(boxId);
                LOG.E("shumei_DeviceInfor", "getURLAndBoxId: result = " + result);
                return result;
            } else {

                String lastBoxId = AntiFraudManager.getLastBoxId();

                LOG.E("shumei_DeviceInfor", "getURLAndBoxId: lastBoxId = " + lastBoxId);
                if (app.device.DeviceIdFormatter.INSTANCE.getType(lastBoxId) == 0) {
                    String result = url + "&p35=" + DeviceInfor.urlEncode(lastBoxId);
                    LOG.E("shumei_DeviceInfor", "getURLAndBoxId: result = " + result);
                    return result;
                }
            }
        } else {
            LOG.E("shumei_DeviceInfor", "getURLAndBoxId: 数美SDK初始化中...");
        }
        return url;
    }

    /**
     * 强制追加p35
     */
    public static String forceAppendP35(String url) {
        // Empty input gives "", and hosts rejected by URL.isIreaderHost come back unchanged; the
        // append is skipped when "&p35=" is already present, so repeated calls add no duplicate.
        String result = url;
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (!URL.isIreaderHost(url)) {
            return result;
        }

        if (AntiFraudManager.isBoxIdReady()) {

            if (!result.contains("&p35=")) {
                String boxId = AntiFraudManager.getBoxId();
                LOG.E("shumei_DeviceInfor", "forceAppendP35: boxId = " + boxId);

                if (app.device.DeviceIdFormatter.INSTANCE.getType(boxId) == 0) {
                    result = result + "&p35=" + DeviceInfor.urlEncode(boxId);
                    LOG.E("shumei_DeviceInfor", "forceAppendP35: result = " + result);
                } else {

                    String lastBoxId = AntiFraudManager.getLastBoxId();

                    LOG.E("shumei_DeviceInfor", "forceAppendP35: lastBoxId = " + lastBoxId);
                    if (app.device.DeviceIdFormatter.INSTANCE.getType(lastBoxId) == 0) {
                        result = result + "&p35=" + DeviceInfor.urlEncode(lastBoxId);
                        LOG.E("shumei_DeviceInfor", "forceAppendP35: result = " + result);
                    }
                }
            } else {
                LOG.E("shumei_DeviceInfor", "forceAppendP35: p35已存在");
            }

        } else {
            LOG.E("shumei_DeviceInfor", "forceAppendP35: 数美SDK初始化中...");
        }
        return result;
    }

    public static ArrayMap<String, String> getBaseParams(Context context) {
        // Holds the same base parameters that setURL writes into the query string, without pc,
        // p36, firm and d1; extra params are put last, so they replace any base key with the same
        // name.
        ArrayMap<String, String> baseParams = new ArrayMap<>();
        String encryptAndroidId = DeviceIdFormatter.format(androidId);
        baseParams.put("p2", Device.P2);
        baseParams.put("p3", Device.APP_UPDATE_VERSION);
        baseParams.put("p4", "501656");
        baseParams.put("p5", TextUtils.isEmpty(lcdType) ? getLCDType() : lcdType);
        // p7 Android id
        baseParams.put("p7", encryptAndroidId);
        baseParams.put("p9", simType);
        baseParams.put("p12", getRomId());
        baseParams.put("p16", DeviceInfor.urlEncode(mModelNumber));
        baseParams.put("p21", String.valueOf(getNetAndApnType(context)));
        baseParams.put("p22", DeviceInfor.urlEncode(mAndroidVersion));
        baseParams.put("p25", String.valueOf(getAppVersionCode(context)));
        baseParams.put("p26", mSDKVersion + "");
        baseParams.put("p28", oaid);
        baseParams.put("p29", Device.P29);
        baseParams.put("p30", DeviceIdFormatter.format(imei));// IMEI
        baseParams.put("p31", encryptAndroidId);
        baseParams.put("p33", "com.dorvadex.ddRead");
        baseParams.put("p34", Build.BRAND);
        if (Device.EXTRA_PARAMS != null && Device.EXTRA_PARAMS.size() > 0) {
            Set<String> set = Device.EXTRA_PARAMS.keySet();
            if (set != null) {
                for (String key : set) {
                    baseParams.put(key, Device.EXTRA_PARAMS.get(key));
                }
            }
        }
        return baseParams;
    }

    public static String getRomId() {
        // Retried on every call until a read with permission and consent sets romIdLoaded; a
        // failed reflection still sets it, which caches the empty value.
        if (!romIdLoaded) {
            initRomId();
        }
        return romId;
    }

    private static void initRomId() {
        if (PermissionUtils.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            if ((PluginRely.isAllowPrivacyAndAgreement() || isAllowGetDeviceInfoByPackageTime())) {
                try {
                    Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                    Method get = SystemProperties.getDeclaredMethod("get", String.class);
                    // Reads the channel system property through the hidden SystemProperties class
                    // by reflection.
                    romId = (String) get.invoke(SystemProperties, "ro.ireader.channel");
                } catch (Exception e) {
                    romId = "";
                }
                romIdLoaded = true;
            } else {
                romId = "";
            }
        } else {
            romId = "";
        }
    }

    public static String getAppVersionName() {
        return "2.1.8.2";
    }


	public static String getAppId() {
		return "com.dorvadex.ddRead";
	}

    public static String getSimType() {
        return simType;
    }

    private static String getUrlInternal(Context context) {
        // Builds lazily, so the first caller pays for setURL and later callers get the cached
        // string.
        if (TextUtils.isEmpty(DeviceInfor.url)) {
            setURL(context);
        }
        return url;
    }

    public static void setURL(Context context) {
        // Rebuilds the whole query string from the current static fields, so it must run after
        // those fields are filled; p16, p22, firm and d1 are URL-encoded, the other values are
        // appended as they are.
        StringBuilder sb = new StringBuilder();
        sb.append("pc=10");
        String encryptAndroidId = DeviceIdFormatter.format(androidId);
        sb.append("&p2=").append(Device.P2);
        sb.append("&p3=").append(Device.APP_UPDATE_VERSION);

        sb.append("&p4=").append("501656");
        sb.append("&p5=");
        sb.append(TextUtils.isEmpty(lcdType) ? getLCDType() : lcdType);
        // p7 Android id
        sb.append("&p7=");
        sb.append(encryptAndroidId);
        sb.append("&p9=");
        sb.append(simType);
        sb.append("&p12=");
        sb.append(getRomId());
        sb.append("&p16=");
        sb.append(urlEncode(mModelNumber));
        sb.append("&p21=").append(getNetAndApnType(context));
        sb.append("&p22=").append(urlEncode(mAndroidVersion));
        sb.append("&p25=").append(getAppVersionCode(context));
        sb.append("&p26=").append(mSDKVersion).append("");
        sb.append("&p28=").append(oaid);
        sb.append("&p29=").append(Device.P29);
        // IMEI
        sb.append("&p30=").append(DeviceIdFormatter.format(imei));
        //ANDROID ID
        sb.append("&p31=").append(encryptAndroidId);
        sb.append("&p33=").append("com.dorvadex.ddRead");
        sb.append("&p34=").append(Build.BRAND);
        sb.append("&p36=").append("a");
        //品牌参数
        sb.append("&firm=").append(DeviceInfor.urlEncode(mBrand));
        sb.append("&d1=").append(DeviceInfor.urlEncode("2.1.8.2"));
        // Extra params are appended after the fixed ones without encoding; a key that repeats a
        // fixed name appears twice in the string.
        if (Device.EXTRA_PARAMS != null && Device.EXTRA_PARAMS.size() > 0) {
            Set<String> set = Device.EXTRA_PARAMS.keySet();
            if (set != null) {
                for (String key : set) {
                    sb.append("&").append(key).append("=").append(Device.EXTRA_PARAMS.get(key));
                }
            }
        }
        // url is assigned before the HTTP layer is notified, so it sees the new string; failures
        // in the notification are ignored.
        url = sb.toString();
        try {
            HttpKt.http().notifyUrlParams();
        } catch (Exception e) {
        }
    }

    public static void setOaid(String oaid) {
        DeviceInfor.oaid = oaid;
    }

    private static synchronized void saveOaid(String oaid, Context context) {
        // Order of effects: memory, preferences, query string rebuild (only if already built),
        // status tracking for logged-in users, attribution reports, then the ad SDK update posted
        // to the UI thread.
        setOaid(oaid);
        SPHelperTemp.getInstance().setString("sp_key_miithelper_oaid", oaid);
        LOG.I("获取设备信息", "明文mOaid=" + DeviceInfor.oaid);
        if (!TextUtils.isEmpty(url)) {
            setURL(context);
        }
        if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
            // 获取成功，上报oaid获取状态
            SensorsDataHelper.trackDeviceInfoStatus("oaid", "success", "", IreaderApplication.getStartTime(), PluginRely.oaidGetTime, "");
        }
        com.torbedor.iReader.adThird.SensorsTracker.reportAscribeAsync(3);
        fetchTFReportOAID();
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdUtil.setOaid(oaid);
            }
        });
        com.torbedor.iReader.adThird.HwAttributionTrack.start();
    }

    public static int getNetType(Context ct) {
        if (ct == null) {
            return NET_UNKNOW;
        }
        return getNetTypeImmediately(ct);
    }

    public static int getLastNetType(Context ct) {
        // Returns the cached raw code without querying, even when it is still -1.
        if (ct == null) {
            return NET_UNKNOW;
        }
        int lastNetType = netType;
        return lastNetType;
    }

    public static void setNetType(int netType) {
        DeviceInfor.netType = netType;
    }

    public static int getNetTypeImmediately(Context context) {
        // Queries only while the cache is -1; the result is cached even when it is -1 again, so
        // the next call queries again.
        if (netType != NET_UNKNOW) {
            return netType;
        }
        int type = getNetTypeImmediately(context, null);
        setNetType(type);
        return type;
    }

    public static int getNetTypeWithCache() {
        // The uncached path goes through getNetTypeImmediately(Context), which also stores the
        // result.
        if (netType != NET_UNKNOW) {
            return netType;
        }
        int type = getNetTypeImmediately(IreaderApplication.getInstance());
        return type;
    }

    /**
     * Returns a connection code: 3 for Wi‑Fi, codes from the APN-name table for mobile, 1 for
     * other connected types or unlisted APNs, and -1 when nothing connected is found.
     */
    public static int getNetTypeImmediately(Context context, NetworkInfo networkInfo) {
        if (context == null) {
            return NET_UNKNOW;
        }
        // The service comes from the application context; the context argument is only checked for
        // null.
        ConnectivityManager manager = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkInfo != null) {
            activeNetworkInfo = networkInfo;
        } else {
            try {
                activeNetworkInfo = manager.getActiveNetworkInfo();
            } catch (Throwable t) {
                t.printStackTrace();

                // A failure while querying the active network is reported as code 1 rather than
                // unknown.
                return 1;
            }
        }

        if (activeNetworkInfo == null) {
            return NET_UNKNOW;
        }

        if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 3;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // APN names are compared in lower case; empty extra info counts as code 1.
                String extrainfo = activeNetworkInfo.getExtraInfo();
                if (TextUtils.isEmpty(extrainfo)) {
                    return 1;
                }
                extrainfo = extrainfo.toLowerCase();
                if (extrainfo.equals("cmwap"))
                    return 0;
                if (extrainfo.equals("cmnet"))
                    return 1;
                if (extrainfo.equals("3gwap"))
                    return 4;
                if (extrainfo.equals("3gnet"))
                    return 5;
                if (extrainfo.equals("uniwap"))
                    return 2;
                if (extrainfo.equals("uninet"))
                    return 8;
                if (extrainfo.equals("ctwap"))
                    return 9;
                if (extrainfo.equals("ctnet") || extrainfo.equals("#777")) {
                    return 10;
                }
                if (extrainfo.equals("ctlte")) {
                    return 11;
                }
                return 1;
            } else {
                return 1;
            }

        } else {
            // When the active network is not connected, any connected mobile network in the full
            // list leads to the APN lookup.
            NetworkInfo[] nwis = manager.getAllNetworkInfo();
            if (nwis == null)
                return NET_UNKNOW;

            for (int i = 0, n = nwis.length; i < n; i++) {
                if (nwis[i].getState() == NetworkInfo.State.CONNECTED
                        && nwis[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                    String extrainfo = activeNetworkInfo.getExtraInfo();
                    if (TextUtils.isEmpty(extrainfo)) {
                        return 1;
                    }
                    extrainfo = extrainfo.toLowerCase();
                    if (extrainfo.equals("cmwap"))
                        return 0;
                    if (extrainfo.equals("cmnet"))
                        return 1;
                    if (extrainfo.equals("3gwap"))
                        return 4;
                    if (extrainfo.equals("3gnet"))
                        return 5;
                    if (extrainfo.equals("uniwap"))
                        return 2;
                    if (extrainfo.equals("uninet"))
                        return 8;
                    if (extrainfo.equals("ctwap"))
                        return 9;
                    if (extrainfo.equals("ctnet") || extrainfo.equals("#777")) {
                        return 10;
                    }
                    return 1;
                }
            }
        }
        return NET_UNKNOW;
    }

    /**
     * 获取本机的局域网IPv4地址
     */
    @Deprecated
    public static InetAddress getLocalInetAddress() {
        // Returns the first address that is not loopback and has no ':' (IPv4), or null; the inner
        // break leaves with ip set and the outer check stops the interface scan.
        InetAddress ip = null;
        try {
            //列举网卡。
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface ni = netInterfaces.nextElement();
                //遍历IP地址。
                Enumeration<InetAddress> ips = ni.getInetAddresses();
                while (ips.hasMoreElements()) {
                    ip = ips.nextElement();
                    /**
                     * 跳过回环地址和IPv6地址
                     */
                    if (!ip.isLoopbackAddress()
                            && ip.getHostAddress().indexOf(":") == -1) {
                        break;
                    } else {
                        ip = null;
                    }
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    public static boolean isCanImmersive(Context context) {
        // A null display gives true; in landscape the result is always false; in portrait it is
        // true when the real height differs from the app height or a navigation bar background
        // view exists.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowManager.getDefaultDisplay();
        if (disp == null) {
            return true;
        }
        int heightDisplay = disp.getHeight();
        int widthDisplay = disp.getWidth();
        boolean isVirtual = true;
        try {
            int heightReal = getRealScreenHeight(context);
            if (heightDisplay > widthDisplay) {
                // 竖屏
                isVirtual = false;
                boolean hasNavigationBar = false;
                try {
                    // Once a bar view is found the flag is persisted, so later checks skip the
                    // view lookup; this code never writes it back to false.
                    hasNavigationBar = SPHelperTemp.getInstance().getBoolean("HAS_NAVIGATIONBAR", false);
                    if (!hasNavigationBar) {
                        hasNavigationBar = APP.getCurrActivity().getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground) != null;
                        if (hasNavigationBar) {
                            SPHelperTemp.getInstance().setBoolean("HAS_NAVIGATIONBAR", true);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                isVirtual = (heightReal != heightDisplay) || hasNavigationBar;
            } else {
                // 横屏
                isVirtual = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isVirtual;
    }

    public static int getRealScreenHeight(Context context) {
        // Fallback order: maximum window metrics of the current activity, then current window
        // metrics on API 30+, then the display's real size, and the app display height if any step
        // throws.
        int rawHeight = 0;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        try {
            Activity activity = APP.getCurrActivity();
            if (activity != null) {
                rawHeight = WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(activity).getBounds().height();
            }
            if (rawHeight == 0) {
                // 获取Activity防止动态变化，切屏屏幕尺寸不对问题
                if (APP.getCurrActivity() != null && Build.VERSION.SDK_INT >= 30) {
                    rawHeight = APP.getCurrActivity().getWindowManager().getCurrentWindowMetrics().getBounds().height();
                } else {
                    Point point = new Point();
                    display.getRealSize(point);
                    rawHeight = point.y;
                }
            }
        } catch (Exception e) {
            rawHeight = display.getHeight();
        }
        return rawHeight;
    }

    public static int getRealScreenWidth(Context context) {
        // Uses maximum window metrics when an activity exists and otherwise the display's real
        // width; unlike the height method, exceptions are not caught.
        int rawWidth = 0;
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            rawWidth = WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(activity).getBounds().width();
        } else {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            rawWidth = point.x;
        }
        return rawWidth;
    }

    public static boolean isAllowGetDeviceInfoByPackageTime() {
        // Always false here, so every "consent or package time" check depends on privacy consent
        // alone.
        boolean isAllowGetDeviceInfoByPackageTime = false;
        return isAllowGetDeviceInfoByPackageTime;
    }
}
