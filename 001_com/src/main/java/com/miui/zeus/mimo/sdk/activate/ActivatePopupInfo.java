package com.miui.zeus.mimo.sdk.activate;

import android.app.Activity;

import com.miui.zeus.mimo.sdk.NetworkConfig;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.http.URLParser;

/**
 * A pending "open the app you installed" popup for an app ad: which ad and app, where it may show
 * (page scope 0: only on the activity that launched the ad), and its timing. Kept as JSON in the
 * popup queue.
 */
public class ActivatePopupInfo {
    /** A popup not shown within a day is dropped. */
    private static final long DEFAULT_EXPIRE_DURATION = NetworkConfig.ONE_DAY_MS;
    /** The popup closes by itself after five seconds. */
    private static final long DEFAULT_DISMISS_DELAY = 5 * NetworkConfig.ONE_SECOND_MS;

    private long id;
    private String tagId;
    private URLParser.AdConfig adConfig;
    private String title;
    private String packageId;
    private String targetUrl;
    private String activityName;
    private boolean remoteLaunch;
    private String remoteParams;
    private int styleType;
    private int priority;
    /**
     * 0 limits the popup to the activity named by activityName.
     */
    private int pageScope;
    /**
     * The popup is dropped expireDuration after this time, one day by default.
     */
    private long createTime;
    private long showInterval;
    private long nextInterval;
    private long expireDuration = DEFAULT_EXPIRE_DURATION;
    private long dismissDelay = DEFAULT_DISMISS_DELAY;

    /** The popup for this ad, created at this time. */
    public static ActivatePopupInfo from(BaseAdInfo adInfo, long createTime) {
        // Only the ad's own fields are copied. Remote launch, style, priority, page scope and
        // intervals stay 0, false or null; expiry and dismiss delay keep their defaults.
        ActivatePopupInfo info = new ActivatePopupInfo();
        info.id = adInfo.getId();
        info.tagId = adInfo.getUpId();
        info.adConfig = adInfo.getAdConfig();
        info.title = adInfo.getAppName();
        info.packageId = adInfo.getPackageName();
        info.targetUrl = adInfo.getLandingPageUrl();
        Activity activity = adInfo.getLaunchActivity();
        // Only the class name is kept, so the info holds no activity and can be written as JSON.
        info.activityName = activity == null ? null : activity.getClass().getName();
        info.createTime = createTime;
        return info;
    }

    public long getId() { return id; }
    public String getTagId() { return tagId; }
    public URLParser.AdConfig getAdConfig() { return adConfig; }
    public String getTitle() { return title; }
    public String getPackageId() { return packageId; }
    public String getTargetUrl() { return targetUrl; }
    public String getActivityName() { return activityName; }
    public boolean isRemoteLaunch() { return remoteLaunch; }
    public String getRemoteParams() { return remoteParams; }
    public int getStyleType() { return styleType; }
    public int getPriority() { return priority; }
    public int getPageScope() { return pageScope; }
    public long getCreateTime() { return createTime; }
    public long getShowInterval() { return showInterval; }
    public long getNextInterval() { return nextInterval; }
    public long getExpireDuration() { return expireDuration; }
    public long getDismissDelay() { return dismissDelay; }
}
