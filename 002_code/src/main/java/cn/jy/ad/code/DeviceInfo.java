package cn.jy.ad.code;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DeviceInfo {
    public final String ipAddress;
    public final String accountId;
    public JSONObject extraJson;
    public String appName;
    public String bootTime;
    public String appKey;
    public String sessionId;
    public String packageName;
    public String appVersion;
    public String manufacturer;
    public String brand;
    public String model;
    public String deviceManufacturer;
    public String networkType;
    public String osType;
    public String oaid;
    public String osVersion;
    public String macAddress;
    public String imsi;
    public String longitude;
    public String latitude;
    public String ssid;
    public String extraInfo;
    public int appVersionCode;
    public int screenOn;
    public int chargingType;
    public int isRooted;
    public int isProxyEnabled;
    public int isVpnActive;
    public int isDebugMode;
    public int networkAvailable;
    public final String channelId;
    public Integer sdkVersion;
    public String customUid;
    public Integer sdkBuild;
    public Integer osApiLevel;
    public Integer connectionType;
    public Integer cpuCount;
    public Integer totalMemory;
    public Integer freeMemory;
    public Integer batteryLevel;
    public Integer uptime;
    public Integer appFlags;

    public DeviceInfo(Context context) {
        oaid = AdState.loadOaid();
        customUid = null;

        if (!TextUtils.isEmpty(oaid)) {
            oaid = oaid.trim();
        }

        if (!TextUtils.isEmpty(customUid)) {
            customUid = customUid.trim();
        }

        sdkVersion = Integer.valueOf(20015);
        sdkBuild = AdDeviceUtil.getSdkBuild();
        networkType = AdIdUtil.getNetworkType(context);

        String imsiValue;
        try {
            if (PackageUtil.isImsiAllowed() && !PackageUtil.isLimited()) {
                imsiValue = AppCache.cachedImsi;
                if (TextUtils.isEmpty(imsiValue)) {
                    String raw = PackageUtil.getRawImsi(context);
                    if (!TextUtils.isEmpty(raw)) {
                        imsiValue = AdHashUtil.hashString(raw);
                    }

                    if (AppCache.cachedImsi == null && imsiValue != null) {
                        AppCache.cachedImsi = imsiValue;
                    }

                    if (imsiValue == null) {
                        imsiValue = "";
                    }
                }
            } else {
                imsiValue = "";
            }
        } catch (Throwable ignored) {
            imsiValue = "";
        }
        imsi = imsiValue;

        macAddress = PackageUtil.getMacAddress(context);
        manufacturer = Build.MANUFACTURER;
        brand = Build.BRAND;
        String buildModel = Build.MODEL;
        deviceManufacturer = manufacturer;
        model = buildModel;
        osType = "ANDROID";
        osVersion = Build.VERSION.RELEASE;

        PackageData data;
        if (AdCache.cachedAppName != null && AdCache.cachedVersionName != null) {
            data = new PackageData();
            data.packageName = PackageUtil.getPackageName(context);
            data.appName = AdCache.encodeValue(AdCache.cachedAppName);
            data.versionName = AdCache.encodeValue(AdCache.cachedVersionName);
            data.versionCode = AdCache.cachedVersionCode;
        } else {
            data = new PackageData();
            try {
                String currentName = data.packageName = context.getPackageName();
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(currentName, 0);
                data.versionName = packageInfo.versionName;
                data.versionCode = packageInfo.versionCode;
                data.appName = String.valueOf(packageInfo.applicationInfo.loadLabel(pm));
            } catch (Throwable ignored) {
            }

            AdCache.cachedAppName = AdCache.encodeValue(data.appName);
            AdCache.cachedVersionName = AdCache.encodeValue(data.versionName);
            AdCache.cachedVersionCode = data.versionCode;
        }

        packageName = data.packageName;
        appVersion = data.versionName;
        appVersionCode = data.versionCode;
        appName = data.appName;

        packageName = PackageUtil.getPackageName(context);
        AdCache.loadFlags(context);
        appFlags = AdCache.cachedFlags;
        long bootTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        String encoded = String.valueOf(bootTimeMillis / 10L * 10L);
        bootTime = encoded;
        appKey = AdCache.encodeValue(AdCache.appKeyRaw);
        sessionId = "";
        osApiLevel = Integer.valueOf(Build.VERSION.SDK_INT);

        if (TextUtils.isEmpty(AdState.userId)) {
            try {
                AdState.userId = AdDeviceUtil.provider.getIdentity().api.getUserId();
            } catch (Throwable ignored) {
            }
        }

        accountId = AdState.userId;
        if (TextUtils.isEmpty(AdState.channelId)) {
            try {
                DeviceIdentity identity = AdDeviceUtil.provider.getIdentity();
                identity.getClass();
                String channel = "";

                try {
                    channel = identity.api.getChannelId();
                } catch (Throwable ignored) {
                }

                AdState.channelId = channel;
            } catch (Throwable ignored) {
            }
        }

        channelId = AdState.channelId;
        ipAddress = AdIdUtil.getIpAddress(context);

        try {
            boolean wifi = AdIdUtil.isWifiConnected(context);
            connectionType = Integer.valueOf(wifi ? 2 : 1);
            extraInfo = "";
            cpuCount = AdIdUtil.getCpuCount(context);
            totalMemory = AdIdUtil.getTotalMemory(context);
            freeMemory = AdIdUtil.getFreeMemory(context);
            ssid = AdIdUtil.getSsid(context);
            batteryLevel = AdIdUtil.getBatteryLevel(context);
            uptime = AdIdUtil.getUptime();
            isProxyEnabled = AdIdUtil.isProxyEnabled(context) ? 1 : 0;
            isVpnActive = AdIdUtil.isVpnActive(context) ? 1 : 0;
            double[] location = AdIdUtil.getLocation(context);
            double lat = location[0];
            double lon = location[1];
            if (lat > 0.0 && lon > 0.0) {
                longitude = String.valueOf(lon);
                latitude = String.valueOf(lat);
            }
        } catch (Exception ignored) {
        }

        collectBatteryInfo(context);
    }

    public void triggerUpload(Context context) {
        boolean enabled = AdState.isEnabled;
        if (context == null) {
            return;
        }

        if (AdState.executor == null) {
            AdState.executor = Executors.newSingleThreadExecutor();
        }

        long now = System.currentTimeMillis();
        long elapsed = now - AdState.lastRunTime;
        // At most one upload every five minutes.
        if (elapsed < 300000L) {
            return;
        }

        AdState.lastRunTime = now;
        Context appContext = context.getApplicationContext();
        AdState.executor.execute(new UploadTask(appContext));
    }

    public void collectBatteryInfo(Context ctx) {
        try {
            BatteryStatus status;
            try {
                int plugged = ctx.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"))
                        .getIntExtra("plugged", -1);
                status = new BatteryStatus();
                status.plugged = plugged;
            } catch (Exception ignored) {
                status = null;
            }

            Context appContext = ctx.getApplicationContext();

            chargingType = status.plugged;
            isRooted = AdHashUtil.isRooted() ? 1 : 0;
            screenOn = AdHashUtil.isScreenOn(appContext) ? 1 : 0;
            isDebugMode = AdHashUtil.isDebugMode() ? 1 : 0;
            networkAvailable = AdHashUtil.isNetworkAvailable(appContext, true) ? 1 : 0;
        } catch (Throwable ignored) {
        }
    }

    public JSONObject buildBatteryJson() {
        // 将状态存放到 JSONObject
        JSONObject batteryInfo = new JSONObject();
        try {
            AdHashUtil.putValue(batteryInfo, ApiKeys.extraInfo, (Object) this.extraInfo);
            AdHashUtil.putValue(batteryInfo, ApiKeys.connectionType, this.connectionType);
            AdHashUtil.putValue(batteryInfo, ApiKeys.cpuCount, this.cpuCount);
            AdHashUtil.putValue(batteryInfo, ApiKeys.totalMemory, this.totalMemory);
            AdHashUtil.putValue(batteryInfo, ApiKeys.freeMemory, this.freeMemory);
            AdHashUtil.putValue(batteryInfo, ApiKeys.ssid, (Object) this.ssid);
            AdHashUtil.putValue(batteryInfo, ApiKeys.batteryLevel, this.batteryLevel);
            AdHashUtil.putValue(batteryInfo, ApiKeys.longitude, (Object) this.longitude);
            AdHashUtil.putValue(batteryInfo, ApiKeys.latitude, (Object) this.latitude);
            AdHashUtil.putValue(batteryInfo, ApiKeys.uptime, this.uptime);
            AdHashUtil.putValue(batteryInfo, ApiKeys.vpnActive, Integer.valueOf(this.isVpnActive));
            AdHashUtil.putValue(batteryInfo, ApiKeys.proxyEnabled, Integer.valueOf(this.isProxyEnabled));
            AdHashUtil.putValue(batteryInfo, ApiKeys.chargingType, Integer.valueOf(this.chargingType));
            AdHashUtil.putValue(batteryInfo, ApiKeys.vpnActive, Integer.valueOf(this.isVpnActive));
            AdHashUtil.putValue(batteryInfo, ApiKeys.rooted, Integer.valueOf(this.isRooted));
            AdHashUtil.putValue(batteryInfo, ApiKeys.screenOn, Integer.valueOf(this.screenOn));
            AdHashUtil.putValue(batteryInfo, ApiKeys.debugMode, Integer.valueOf(this.isDebugMode));
            AdHashUtil.putValue(batteryInfo, ApiKeys.networkAvailable, Integer.valueOf(this.networkAvailable));
        } catch (Exception ignored) {
        }
        return batteryInfo;
    }

    public DeviceInfo(Context context, String uid) {
        oaid = AdState.loadOaid();
        customUid = uid;

        if (!TextUtils.isEmpty(oaid)) {
            oaid = oaid.trim();
        }

        if (!TextUtils.isEmpty(customUid)) {
            customUid = customUid.trim();
        }

        sdkVersion = Integer.valueOf(20015);
        sdkBuild = AdDeviceUtil.getSdkBuild();
        networkType = AdIdUtil.getNetworkType(context);

        String imsiValue;
        try {
            if (PackageUtil.isImsiAllowed() && !PackageUtil.isLimited()) {
                imsiValue = AppCache.cachedImsi;
                if (TextUtils.isEmpty(imsiValue)) {
                    String raw = PackageUtil.getRawImsi(context);
                    if (!TextUtils.isEmpty(raw)) {
                        imsiValue = AdHashUtil.hashString(raw);
                    }

                    if (AppCache.cachedImsi == null && imsiValue != null) {
                        AppCache.cachedImsi = imsiValue;
                    }

                    if (imsiValue == null) {
                        imsiValue = "";
                    }
                }
            } else {
                imsiValue = "";
            }
        } catch (Throwable ignored) {
            imsiValue = "";
        }
        imsi = imsiValue;

        macAddress = PackageUtil.getMacAddress(context);
        manufacturer = Build.MANUFACTURER;
        brand = Build.BRAND;
        String buildModel = Build.MODEL;
        deviceManufacturer = manufacturer;
        model = buildModel;
        osType = "ANDROID";
        osVersion = Build.VERSION.RELEASE;

        PackageData data;
        if (AdCache.cachedAppName != null && AdCache.cachedVersionName != null) {
            data = new PackageData();
            data.packageName = PackageUtil.getPackageName(context);
            data.appName = AdCache.encodeValue(AdCache.cachedAppName);
            data.versionName = AdCache.encodeValue(AdCache.cachedVersionName);
            data.versionCode = AdCache.cachedVersionCode;
        } else {
            data = new PackageData();
            try {
                String currentName = data.packageName = context.getPackageName();
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(currentName, 0);
                data.versionName = packageInfo.versionName;
                data.versionCode = packageInfo.versionCode;
                data.appName = String.valueOf(packageInfo.applicationInfo.loadLabel(pm));
            } catch (Throwable ignored) {
            }

            AdCache.cachedAppName = AdCache.encodeValue(data.appName);
            AdCache.cachedVersionName = AdCache.encodeValue(data.versionName);
            AdCache.cachedVersionCode = data.versionCode;
        }

        packageName = data.packageName;
        appVersion = data.versionName;
        appVersionCode = data.versionCode;
        appName = data.appName;

        packageName = PackageUtil.getPackageName(context);
        AdCache.loadFlags(context);
        appFlags = AdCache.cachedFlags;
        long bootTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        String encoded = String.valueOf(bootTimeMillis / 10L * 10L);
        bootTime = encoded;
        appKey = AdCache.encodeValue(AdCache.appKeyRaw);
        sessionId = "";
        osApiLevel = Integer.valueOf(Build.VERSION.SDK_INT);

        if (TextUtils.isEmpty(AdState.userId)) {
            try {
                AdState.userId = AdDeviceUtil.provider.getIdentity().api.getUserId();
            } catch (Throwable ignored) {
            }
        }

        accountId = AdState.userId;
        if (TextUtils.isEmpty(AdState.channelId)) {
            try {
                DeviceIdentity identity = AdDeviceUtil.provider.getIdentity();
                identity.getClass();
                String channel = "";

                try {
                    channel = identity.api.getChannelId();
                } catch (Throwable ignored) {
                }

                AdState.channelId = channel;
            } catch (Throwable ignored) {
            }
        }

        channelId = AdState.channelId;
        ipAddress = AdIdUtil.getIpAddress(context);

        try {
            if (!TextUtils.isEmpty(AdState.loadExtraJson())) {
                extraJson = new JSONObject(AdState.loadExtraJson());
            } else {
                String cachedExtra = AdSdk.loadCachedExtra(context);
                if (!TextUtils.isEmpty(cachedExtra)) {
                    extraJson = new JSONObject(cachedExtra);
                }
            }
            triggerUpload(context);
        } catch (Exception ignored) {
        }
    }

    public JSONObject toJson() {
        org.json.JSONObject result = new org.json.JSONObject();
        try {
            AdHashUtil.putValue(result, ApiKeys.appKey, (Object) appKey);
            AdHashUtil.putValue(result, ApiKeys.osApiLevel, osApiLevel);
            AdHashUtil.putValue(result, AdKeys.keyOaid, (Object) oaid);
            AdHashUtil.putValue(result, ApiKeys.bootTime, (Object) bootTime);
            AdHashUtil.putValue(result, ApiKeys.brand, (Object) brand);
            AdHashUtil.putValue(result, AdKeys.keyCustomUid, (Object) customUid);
            AdHashUtil.putValue(result, AdKeys.keySdkVersion, sdkVersion);
            AdHashUtil.putValue(result, AdKeys.keySdkBuild, sdkBuild);
            AdHashUtil.putValue(result, ApiKeys.osType, (Object) osType);
            AdHashUtil.putValue(result, ApiKeys.osVersion, (Object) osVersion);
            AdHashUtil.putValue(result, ApiKeys.appFlags, appFlags);
            AdHashUtil.putValue(result, ApiKeys.imsi, (Object) imsi);
            AdHashUtil.putValue(result, ApiKeys.macAddress, (Object) macAddress);
            AdHashUtil.putValue(result, ApiKeys.model, (Object) model);
            AdHashUtil.putValue(result, ApiKeys.deviceManufacturer, (Object) deviceManufacturer);
            AdHashUtil.putValue(result, ApiKeys.networkType, (Object) networkType);
            AdHashUtil.putValue(result, PackageKeys.packageName, (Object) packageName);
            AdHashUtil.putValue(result, PackageKeys.appName, (Object) appName);
            AdHashUtil.putValue(result, PackageKeys.versionName, (Object) appVersion);
            AdHashUtil.putValue(result, PackageKeys.versionCode, Integer.valueOf(appVersionCode));
            AdHashUtil.putValue(result, ApiKeys.manufacturer, (Object) manufacturer);
            AdHashUtil.putValue(result, ApiKeys.osApiLevel, osApiLevel);
            AdHashUtil.putValue(result, ApiKeys.sessionId, (Object) sessionId);
            AdHashUtil.putValue(result, AdKeys.keyAccountId, (Object) accountId);
            AdHashUtil.putValue(result, ApiKeys.ipAddress, (Object) ipAddress);
            AdHashUtil.putValue(result, AdKeys.keyChannelId, (Object) channelId);
        } catch (Exception ignored) {
        }

        try {
            if (extraJson != null && extraJson.length() > 0) {
                JSONObject extra = extraJson;
                try {
                    Iterator<String> keys = extra.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        AdHashUtil.putValue(result, key, extra.get(key));
                    }
                } catch (Exception ignored) {
                }
            }

            long currentTime = AdState.getCurrentSession();
            if (currentTime > 0) {
                result.putOpt(AdKeys.keyCurrentSession, currentTime);
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
