/*
 * Gathers a snapshot of device, screen, system and network properties into public fields, each
 * filled once when the single shared instance is built. Values come from ScrollPadding,
 * android.os.Build, Locale and the app context, and every string passes through nullToEmpty, so
 * string fields never hold null. getInstance creates the instance lazily, and updateTrackingIds
 * can later re-read oaid and imei with a flag.
 */
package com.dorbetor.store;

import android.os.Build;

import com.ubixnow.utils.BaseUtils;

import java.util.Locale;

/**
 * 设备信息
 */
public class DeviceInfo {
    /**
     * Shared instance, null until the first getInstance call.
     */
    public static DeviceInfo instance;   // 单例实例
    /**
     * Starts from the value ScrollPadding has already cached; updateTrackingIds replaces it.
     */
    public String imei=nullToEmpty(ScrollPadding.cachedImei);                    // 设备IMEI
    public String oaid=nullToEmpty(ScrollPadding.cachedOaid);                    // 匿名设备标识符
    public String model=nullToEmpty(Build.MODEL);                   // 设备型号
    public int screenWidth=ScrollPadding.screenWidth;               // 屏幕宽度（像素）
    public int screenHeight=ScrollPadding.screenHeight;              // 屏幕高度（像素）
    public int screenDensity= ScrollPadding.getScreenDensity();            // 屏幕密度
    public int platform=1;                   // 平台类型
    public String userAgent=nullToEmpty( ScrollPadding.getUserAgent());               // 用户代理
    public String osVersion=nullToEmpty(Build.VERSION.RELEASE);                 // 操作系统版本
    public String manufacturer=nullToEmpty(Build.MANUFACTURER);               // 设备制造商
    public String brand=nullToEmpty(Build.BRAND);                       // 品牌
    public String product=nullToEmpty(Build.PRODUCT);                     // 产品
    public String cpuAbi=nullToEmpty(Build.CPU_ABI);                      // CPU ABI
    public String hardware=nullToEmpty(Build.HARDWARE);                  // 硬件信息
    public String language=nullToEmpty(Locale.getDefault().getLanguage());                  // 系统语言
    public int cpuCores= ScrollPadding.getCpuCores();                // CPU核心数
    public float batteryLevel= ScrollPadding.getBatteryLevel();             // 电池电量
    public String device=nullToEmpty(Build.DEVICE);              // 设备代号
    public int sdkInt= ScrollPadding.getSdkInt();                  // SDK版本
    public String networkOperator=nullToEmpty(ScrollPadding.getNetworkOperator());        // 网络运营商
    public String ssid=nullToEmpty( ScrollPadding.getSsid());                     // WiFi SSID
    /**
     * BaseUtils.getContext() must return a non-null context when the instance is first built, or
     * this initializer throws.
     */
    public String packageName=nullToEmpty(BaseUtils.getContext().getPackageName());
    public String timezone=nullToEmpty(ScrollPadding.getTimezone());

    public static DeviceInfo getInstance() {

        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock keeps two racing threads from each building one.
        if (instance == null) {
            // 双重检查锁定
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Re-reads both ids with the allow flag and returns the shared instance rather than this
     * object.
     */
    public DeviceInfo updateTrackingIds(boolean allow)
    {
        oaid=nullToEmpty(ScrollPadding.getOaid(allow));
        imei=nullToEmpty(ScrollPadding.getImei(allow));
        return instance;
    }

    /**
     * Returns "" for null and any other value unchanged.
     */
    public String nullToEmpty(String value) {
        return value != null ? value : "";
    }

}
