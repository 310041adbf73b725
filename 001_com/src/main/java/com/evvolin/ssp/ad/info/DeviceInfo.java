/*
 * Gathers device and app identification strings once and serves them through getters from a single
 * lazily built instance. The private constructor copies values from AdSdkConfig static fields,
 * DrawableFactory helper calls and android.os.Build. Later changes to AdSdkConfig.oaid or appId
 * are not seen by an instance that already exists.
 */
package com.evvolin.ssp.ad.info;

import android.os.Build;

import com.evvolin.ssp.ad.config.AdSdkConfig;
import com.evvolin.ssp.ad.statusbar.DrawableFactory;

public class DeviceInfo{
    /**
     * Public and non-final, so code outside this class can read or replace the cached instance.
     */
    public static DeviceInfo instance;
    private String clientId = "";//ClientId
    private String oaid = "";//OAID
    private String appId = "";//应用唯一标识
    private String osType = "";//是否鸿蒙系统
    private String osVersion = "";//操作系统版本
    private String sdkVersion = "";//联盟sdk版本
    private String appVersion = "";//应用版本
    private String packageName = "";//包名
    private String brand = "";//品牌
    private String model = "";//设备型号

    /**
     * Private, so instances come only from getInstance.
     */
    private DeviceInfo(){
        clientId = DrawableFactory.getClientId();
        oaid = AdSdkConfig.oaid;
        appId = AdSdkConfig.appId;
        boolean isHarmonyOs = DrawableFactory.isHarmonyOs();
        // Concatenation turns the boolean into the text "true" or "false".
        osType = isHarmonyOs + "";
        osVersion = DrawableFactory.getOsVersion();
        sdkVersion = "2.4.1.01";
        appVersion = DrawableFactory.getVersionName();
        packageName = DrawableFactory.getPackageName();
        brand = Build.BRAND;
        model = Build.MODEL;
    }

    /**
     * Builds the instance on the first call and returns the same object while the field stays
     * non-null.
     */
    public static DeviceInfo getInstance(){
        if(instance==null){
            instance = new DeviceInfo();
        }
        return instance;
    }


    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBrand() {
        return brand;
    }

    public String getClientId() {
        return clientId;
    }

    public String getModel() {
        return model;
    }

    public String getOaid() {
        return oaid;
    }

    public String getOsType() {
        return osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

}
