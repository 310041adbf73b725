/*
 * Copies a download ad's app details and URLs out of BaseAdData into a serializable record, then
 * turns that record into a DownloadInfo2 for the downloader. The constructor fills every field
 * except trackId. trackId stays null until setTrackId is called, so setTrackId must run before
 * buildAdInfo or the built file name is null.
 */
package com.galtedor.adsdk.base;

import com.galtedor.adsdk.comm.LogUtil;

import java.io.Serializable;

public class AdDownloadInfo implements Serializable {

    public int identity;
    /**
     * Only the value 1 makes isTrackingEnabled return true; any other value means no tracking.
     */
    public int trackingType; //广告监测类型，1是监测
    public String trackId;  //广告下载的内置id
    public String appName; //app的名字
    public String packageName; //app的包名
    public String privacyUrl;  //app的隐私协议
    public String permission;  //app的权限
    public String permissionUrl; //权限介绍url
    public String publisher; //开发者

    public String appVersion; //版本号
    public String appInfo; //app介绍
    public String appInfoUrl;

    public String title; //doc描述
    public String desc;  //详细文档描述
    public String downloadUrl;  //下载的地址

    /**
     * The "" default never survives, because the constructor always overwrites it with
     * getLandPageUrl.
     */
    public String landPageUrl = "";  //引导页
    public String iconUrl;  //图标的url
    public String mediaUrl; //图片或视频封面的地址
    public String traceData; //下载时静默加载的监测页

    public AdDownloadInfo(BaseAdData baseAdData) {
        identity = baseAdData.getIdentity();
        trackingType = baseAdData.tacking_type;
        appName = baseAdData.getAppName();
        packageName = baseAdData.getPackage();
        LogUtil.debug("MhDownload", "packageName= " + packageName);
        privacyUrl = baseAdData.getPrivacyUrl();
        permission = baseAdData.getPermission();
        permissionUrl = baseAdData.getPermissionUrl();
        publisher = baseAdData.getPublisher();
        appVersion = baseAdData.getAppVersion();
        appInfo = baseAdData.getAppInfo();
        appInfoUrl = baseAdData.getAppInfoUrl();
        title = baseAdData.getTitle();
        desc = baseAdData.getDesc();
        downloadUrl = baseAdData.getDownloadUrl();
        landPageUrl = baseAdData.getLandPageUrl();
        iconUrl = baseAdData.getIconUrl();
        traceData = baseAdData.trace_data;
        // Video ads use the cover image as the media URL and other ads use the image URL;
        // buildAdInfo passes this value on as the icon.
        if (baseAdData.isVideo()) {
            mediaUrl = baseAdData.getVideoCoverUrl();
        } else {
            mediaUrl = baseAdData.getImgUrl();
        }
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public boolean isTrackingEnabled() {
        return trackingType == 1;
    }

    /**
     * Maps trackId to the file name, mediaUrl to the icon and appName to the title, and attaches
     * this whole record as extra info so every field travels with the download.
     */
    public DownloadInfo2 buildAdInfo() {
        DownloadInfo2 info = new DownloadInfo2.DownloadInfoBuilder()
                .setFileName(trackId)
                .setIconUrl(mediaUrl)
                .setDownloadLink(downloadUrl)
                .setTitle(appName)
                .setPkgName(packageName)
                .setExtraInfo(this).build();
        return info;
    }

}
