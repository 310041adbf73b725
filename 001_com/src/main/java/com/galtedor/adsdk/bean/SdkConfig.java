/*
 * Holds the SDK's remote switches and lists, and each int switch reads as on only when it equals
 * exactly 1. Everything is set once through the constructor. The getters return the stored list
 * references directly, so callers share those lists and can change them.
 */
package com.galtedor.adsdk.bean;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.LogUtil;

import java.util.List;

/**
 * sdk配置类。
 */
public class SdkConfig {

    /**
     * sdk状态。
     */
    private int adEnabled;

    private int logEnabled;

    private int crashEnabled;

    private int splashEnabled;

    private int bannerEnabled;

    private int nativeEnabled;

    private int legacyFlag;

    private int interstitialEnabled;

    private int rewardEnabled;

    /**
     * sdk初始化时的权限处理方式
     */
    private int permissionMode;
    private List<String> permissionList;

    /**
     * 用户特殊id 过滤处理
     */
    private List<String> blockList;

    private String configUrl;
    private String configVersion;

    private List<String> urlList;

    /**
     * gdpr开关。
     */
    private int gdprEnabled;

    /**
     * sdk日志前缀。
     */
    public static final String TAG = GaltedorSDK.TAG + "mhgcfg";

    /**
     * The parameter order differs from the field order, with crashEnabled second and logEnabled
     * fourth, and contentEnabled is stored as nativeEnabled. Calls must match these positions
     * exactly.
     */
    public SdkConfig(int adEnabled, int crashEnabled, int splashEnabled, int logEnabled,
                      int bannerEnabled,
                      int contentEnabled, int legacyFlag, int interstitialEnabled, int rewardEnabled, int permissionMode, List<String> permissionList,
                      List<String> blockList, String configUrl, String configVersion, List<String> urlList, List<String> hostList, int gdprEnabled) {
        this.adEnabled = adEnabled;
        this.logEnabled = logEnabled;
        this.crashEnabled = crashEnabled;
        this.splashEnabled = splashEnabled;
        this.bannerEnabled = bannerEnabled;
        this.nativeEnabled = contentEnabled;
        this.legacyFlag = legacyFlag;
        this.interstitialEnabled = interstitialEnabled;
        this.rewardEnabled = rewardEnabled;
        this.permissionMode = permissionMode;
        this.permissionList = permissionList;
        this.blockList = blockList;
        this.configUrl = configUrl;
        this.configVersion = configVersion;
        this.urlList = urlList;
        this.hostList = hostList;
        this.gdprEnabled = gdprEnabled;
    }

    /**
     * legacyFlag 是否为 1；ForegroundTracker 据此选择安装监听模式。
     */
    public boolean isLegacyMode() {
        return legacyFlag == 1;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    /**
     * Returns false when the list is null or empty, or when contains throws; otherwise it matches
     * userid by equals.
     */
    public boolean isInBlockList(String userid) {
        try {
            if (blockList != null && !blockList.isEmpty()) {
                return blockList.contains(userid);
            }
        } catch (Exception e) {
        }
        return false;
    }

    private List<String> hostList;

    public List<String> getPermissionList() {
        return permissionList;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    /**
     * sdk是否启用.
     */
    public boolean isAdEnabled() {
        // Any value other than 1, including 0 or 2, reads as disabled.
        return adEnabled == 1;
    }

    public boolean isGdprEnabled() {
        return gdprEnabled == 1;
    }

    /**
     * Only modes 0 and 3 allow permission setup; for example, mode 1 or 2 returns false. The mode
     * is logged on every call.
     */
    public boolean canInitPermissions() {
        LogUtil.debug(TAG, "ext_sdk_init_permissions:" + permissionMode);
        return permissionMode == 0 || permissionMode == 3;
    }


    public boolean isSplashEnabled() {
        return splashEnabled == 1;
    }

    public boolean isRewardEnabled() {
        return rewardEnabled == 1;
    }

    public boolean isLogEnabled() {
        return logEnabled == 1;
    }


    public boolean isCrashEnabled() {
        return crashEnabled == 1;
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled == 1;
    }

    public boolean isNativeEnabled() {
        return nativeEnabled == 1;
    }

    public boolean isBannerEnabled() {
        return bannerEnabled == 1;
    }


}
