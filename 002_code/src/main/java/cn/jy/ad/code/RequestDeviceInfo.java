package cn.jy.ad.code;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The device and app part of an init or ad request, taken by {@link #collect()}. Ids, the carrier
 * and the address are not read; the fields without a known source stay unset.
 */
public class RequestDeviceInfo {
    public String appId;
    public String sdkKey;
    public String slotId;
    public String appPackage;
    public String appName;
    public String appVersion;
    public int netType;
    public String requestId;
    public String deviceId = "";
    public String imei = "";
    public String oaid = "";
    public int screenWidth;
    public int screenHeight;
    public long timestamp;
    public String brand;
    public String model;
    public String osVersion;
    public String ip = "";
    public String carrier = "";
    public String network;
    public String language;
    public String timezone;
    public String ua;
    public float screenDensity;
    public String manufacturer;
    public int cpuCount;
    public String romVersion;
    public String buildId;
    public String kernelVersion;
    public int batteryLevel;
    public long memoryMb;
    public double diskRatio;
    public int storageType;
    public String cpuArch;
    public String fieldB;
    public String fieldG;
    public String fieldH;
    public String fieldJ;
    public String fieldK;
    public String fieldL;
    public String fieldM;
    public String fieldO;
    public String fieldP;
    public int fieldQ;
    public String fieldP0;
    public String fieldQ0;
    public String fieldR0;
    public String fieldS0;
    public String fieldT0;
    public String fieldU0;
    public int fieldV0;
    public String fieldW0;
    public String fieldX0;
    public int fieldY0;
    public int fieldZ0;
    public int fieldA0;
    public String fieldB0;

    public RequestDeviceInfo(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public RequestDeviceInfo(String appId, String sdkKey, String slotId, String appPackage) {
        this.appId = appId;
        this.sdkKey = sdkKey;
        this.slotId = slotId;
        this.appPackage = appPackage;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void collect() {
        requestId = UUID.randomUUID().toString();
        timestamp = System.currentTimeMillis();
        brand = Build.BRAND;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        osVersion = Build.VERSION.RELEASE;
        romVersion = Build.DISPLAY;
        buildId = Build.ID;
        kernelVersion = System.getProperty("os.version");
        cpuArch = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        language = Locale.getDefault().getLanguage();
        timezone = TimeZone.getDefault().getID();
        ua = System.getProperty("http.agent");
        cpuCount = Runtime.getRuntime().availableProcessors();
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            diskRatio = stat.getTotalBytes() == 0 ? 0 : (double) stat.getAvailableBytes() / stat.getTotalBytes();
        } catch (Throwable ignored) {
        }
        Context context = AppState.appContext;
        if (context == null) {
            return;
        }
        screenDensity = context.getResources().getDisplayMetrics().density;
        network = AdIdUtil.getNetworkType(context);
        netType = AdIdUtil.isWifiConnected(context) ? 2 : 1;
        batteryLevel = AdIdUtil.getBatteryLevel(context);
        memoryMb = AdIdUtil.getTotalMemory(context);
        if (appPackage == null) {
            appPackage = context.getPackageName();
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            appName = String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
        } catch (Throwable ignored) {
        }
    }
}
