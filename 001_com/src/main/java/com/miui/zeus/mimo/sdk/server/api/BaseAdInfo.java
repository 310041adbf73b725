package com.miui.zeus.mimo.sdk.server.api;

import android.app.Activity;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.miui.zeus.mimo.sdk.AdPresenter;
import com.miui.zeus.mimo.sdk.AdVideoCache;
import com.miui.zeus.mimo.sdk.AppCacheManager;
import com.miui.zeus.mimo.sdk.RewardDownloadGuide;
import com.miui.zeus.mimo.sdk.RewardVideoGuideDialog;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.click.ClickEventType;
import com.miui.zeus.mimo.sdk.server.http.URLParser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * One ad of an ad response: the fields the server sends for it (parsed by their names with Gson),
 * plus what the SDK adds on the client (the slot's config, refresh settings, the launching activity).
 * Local paths are looked up in the resource caches; a resource that is not cached has none.
 */
public class BaseAdInfo {
    /** targetType of an ad that installs an app. */
    public static final int TARGET_TYPE_APP_DOWNLOAD = 2;
    /** installGuideToastType that asks with a dialog (else a toast-like guide). */
    public static final int INSTALL_GUIDE_TYPE_DIALOG = 2;

    private long id;
    private String upId;
    private String title;
    private String summary;
    private String brand;
    private String appName;
    private String templateAppName;
    private String packageName;
    private String iconUrl;
    private List<String> imgUrls;
    private String videoUrl;
    private String landingPageUrl;
    /** The link an app ad's apk is downloaded from. */
    private String actionUrl;
    private String h5Template;
    private int targetType;
    private String templateType;
    private long adStyle;
    private String topCardType;
    private boolean showTopCard;
    private boolean verticalAd;
    private String assetOrientation;
    private boolean fastModeVideo;
    private boolean useXiaomiVideoPlayer;
    private String videoPlayerType;
    private boolean useMsaDiskLruCache;
    private long adPictureLooperDuration;
    private boolean buttonDownload;
    private boolean rewardAd;
    private boolean popupActivate;
    private boolean shakeNeed;
    private boolean showFullVideoTips;
    private boolean useAppElements;
    private int skipMode;
    private long skipTime;
    private int interstitialAdCloseButtonDelay;
    private int incentiveDetainStyle;
    private long activeIncentiveDuration;
    private int installGuideToastType;
    private String guideToastText;
    private String adMark;
    private String adPassBack;
    private String clickArea;
    private String nonAutoDownloadArea;
    private List<String> appTags;
    private String appRatingScore;
    private String appCommentNum;
    private String appDeveloper;
    private String appVersion;
    private String appPrivacy;
    private String appPermission;
    private String appIntroduction;
    private String totalDownloadNum;
    private long apkSize;
    private List<String> appScreenshots;
    /**
     * Gson builds the object through the no-argument constructor, so this -1 stays when the server
     * omits the field.
     */
    private int marketScreenshotType = -1;
    private String promotionLocation;
    private List<String> promotionImgs;
    private int promotionDuration;
    private long promotionStartTime;
    private List<String> viewMonitorUrls;
    private List<String> clickMonitorUrls;
    private List<String> playMonitorUrls;
    private List<String> stopMonitorUrls;
    private List<String> finishMonitorUrls;

    /**
     * transient fields are skipped by Gson, so the server cannot set them. The client fills them
     * after parsing.
     */
    private transient URLParser.AdConfig adConfig;
    private transient long refreshInterval;
    private transient int circulationMaxTime;
    private transient long downloadStartTime;
    /**
     * The activity is held weakly so that the ad info does not keep a finished activity alive.
     */
    private transient WeakReference<Activity> launchActivity;

    /** The ad in this JSON object of the response, or null if it cannot be read. */
    public static BaseAdInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // Fields are matched by their Java names. Renaming a field makes it stop being read,
            // with no error.
            return new Gson().fromJson(json.toString(), BaseAdInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** 0 closes at once, 1 skips the video, 2 asks before leaving the reward. */
    public static int getSkipMode(BaseAdInfo adInfo) {
        // A null ad counts as mode 0.
        return adInfo == null ? 0 : adInfo.skipMode;
    }

    private static List<String> nonNull(List<String> list) {
        // A non-null list is the ad's own. A missing one yields a new empty list each call, and
        // that list is never stored.
        return list == null ? new ArrayList<String>() : list;
    }

    private static String localPath(String url) {
        // With no cache manager, nothing counts as cached.
        if (TextUtils.isEmpty(url) || AppCacheManager.getInstance() == null) {
            return null;
        }
        return AppCacheManager.getInstance().getOrLoadPath(url, false);
    }

    public long getId() { return id; }
    public String getUpId() { return upId; }
    public String getTitle() { return title; }
    public String getSummary() { return summary; }
    public String getBrand() { return brand; }
    public String getAppName() { return appName; }
    public String getTemplateAppName() { return templateAppName; }
    public String getPackageName() { return packageName; }
    public String getIconUrl() { return iconUrl; }
    public String getVideoUrl() { return videoUrl; }
    public String getLandingPageUrl() { return landingPageUrl; }
    public String getActionUrl() { return actionUrl; }
    public String getH5Template() { return h5Template; }
    public String getTemplateType() { return templateType; }
    public long getAdStyle() { return adStyle; }
    public String getTopCardType() { return topCardType; }
    public boolean isShowTopCard() { return showTopCard; }
    public boolean isVerticalAd() { return verticalAd; }
    public String getAssetOrientation() { return assetOrientation; }
    public boolean isFastModeVideo() { return fastModeVideo; }
    public boolean isUseXiaomiVideoPlayer() { return useXiaomiVideoPlayer; }
    public String getVideoPlayerType() { return videoPlayerType; }
    public void setVideoPlayerType(String videoPlayerType) { this.videoPlayerType = videoPlayerType; }
    public boolean isUseMsaDiskLruCache() { return useMsaDiskLruCache; }
    public long getAdPictureLooperDuration() { return adPictureLooperDuration; }
    public boolean isButtonDownload() { return buttonDownload; }
    public void setButtonDownload(boolean buttonDownload) { this.buttonDownload = buttonDownload; }
    public boolean isRewardAd() { return rewardAd; }
    public boolean isPopupActivate() { return popupActivate; }
    public boolean isShakeNeed() { return shakeNeed; }
    public boolean isShowFullVideoTips() { return showFullVideoTips; }
    public boolean isUseAppElements() { return useAppElements; }
    public int getInterstitialAdCloseButtonDelay() { return interstitialAdCloseButtonDelay; }
    public int getIncentiveDetainStyle() { return incentiveDetainStyle; }
    public long getActiveIncentiveDuration() { return activeIncentiveDuration; }
    public String getGuideToastText() { return guideToastText; }
    public String getAdPassBack() { return adPassBack; }
    public String getClickArea() { return clickArea; }
    public String getNonAutoDownloadArea() { return nonAutoDownloadArea; }
    public List<String> getAppTags() { return nonNull(appTags); }
    public String getAppRatingScore() { return appRatingScore; }
    public String getAppCommentNum() { return appCommentNum; }
    public String getAppDeveloper() { return appDeveloper; }
    public String getAppVersion() { return appVersion; }
    public String getAppPrivacy() { return appPrivacy; }
    public String getAppPermission() { return appPermission; }
    public String getAppIntroduction() { return appIntroduction; }
    public String getTotalDownloadNum() { return totalDownloadNum; }
    public long getApkSize() { return apkSize; }
    public int getMarketScreenshotType() { return marketScreenshotType; }
    public String getPromotionLocation() { return promotionLocation; }
    public List<String> getPromotionImgs() { return nonNull(promotionImgs); }
    public int getPromotionDuration() { return promotionDuration; }
    public long getPromotionStartTime() { return promotionStartTime; }
    public List<String> getViewMonitorUrls() { return nonNull(viewMonitorUrls); }
    public List<String> getClickMonitorUrls() { return nonNull(clickMonitorUrls); }
    public List<String> getPlayMonitorUrls() { return nonNull(playMonitorUrls); }
    public List<String> getStopMonitorUrls() { return nonNull(stopMonitorUrls); }
    public List<String> getFinishMonitorUrls() { return nonNull(finishMonitorUrls); }

    public URLParser.AdConfig getAdConfig() { return adConfig; }
    public void setAdConfig(URLParser.AdConfig adConfig) { this.adConfig = adConfig; }
    public long getRefreshInterval() { return refreshInterval; }
    public void setRefreshInterval(long refreshInterval) { this.refreshInterval = refreshInterval; }
    public int getCirculationMaxTime() { return circulationMaxTime; }
    public void setCirculationMaxTime(int circulationMaxTime) { this.circulationMaxTime = circulationMaxTime; }
    public long getDownloadStartTime() { return downloadStartTime; }
    public void setDownloadStartTime(long downloadStartTime) { this.downloadStartTime = downloadStartTime; }

    public Activity getLaunchActivity() {
        return launchActivity == null ? null : launchActivity.get();
    }

    public void setLaunchActivity(Activity activity) {
        this.launchActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public boolean isAppDownloadAd() {
        return targetType == TARGET_TYPE_APP_DOWNLOAD;
    }

    public boolean isVideoAd() {
        return !TextUtils.isEmpty(videoUrl);
    }

    /** The first image of the ad. */
    public String getAssetImageUrl() {
        return imgUrls == null || imgUrls.isEmpty() ? null : imgUrls.get(0);
    }

    /** The main asset: the video of a video ad, else the first image. */
    public String getFirstAssetUrl() {
        return isVideoAd() ? videoUrl : getAssetImageUrl();
    }

    public String getImgLocalPath() {
        return localPath(getAssetImageUrl());
    }

    public String getIconLocalPath() {
        return localPath(iconUrl);
    }

    /** Local paths of the app screenshots that are cached. */
    public List<String> getAppScreenshotsLocalPath() {
        List<String> paths = new ArrayList<>();
        for (String url : nonNull(appScreenshots)) {
            String path = localPath(url);
            // Screenshots that are not cached are left out, so the list can be shorter than
            // appScreenshots.
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    /** The cached video file, or null. */
    public File getVideoLocalFile() {
        if (TextUtils.isEmpty(videoUrl)) {
            return null;
        }
        File file = AdVideoCache.getInstance().getCachedFile(videoUrl);
        // A cache entry whose file was removed counts as not cached.
        return file != null && file.exists() ? file : null;
    }

    /** The cached video if there is one, else the video's address. */
    public Uri getVideoUri(boolean useXiaomiPlayer) {
        File file = getVideoLocalFile();
        if (file != null) {
            return Uri.fromFile(file);
        }
        // Returns null for an ad with no video.
        return TextUtils.isEmpty(videoUrl) ? null : Uri.parse(videoUrl);
    }

    public SpannableString getAdMarkSpannable() {
        // A missing mark shows as empty text.
        return new SpannableString(adMark == null ? "" : adMark);
    }

    /** Whether the skip button shows at this point of the video (after skipTime seconds). */
    public boolean isShowSkipButton(long currentPosition, long totalDuration) {
        // A skipTime of 0 or less shows the button from the start.
        if (skipTime <= 0) {
            return true;
        }
        // skipTime is in seconds. With skipTime 5 the button shows at 5000 ms. In a 3000 ms video
        // it shows at 3000 ms, so a short video still gets the button.
        return currentPosition >= Math.min(skipTime * 1000, totalDuration);
    }

    public boolean isShowInstallGuideToast() {
        // A type of 0 or less means the ad has no install guide.
        return installGuideToastType > 0;
    }

    public String getInstallGuideToastTypeReturnValue() {
        return String.valueOf(installGuideToastType);
    }

    /** The install guide of this ad: a dialog or a toast-like guide; null if it has none. */
    public AdPresenter getInstallGuideToastType() {
        if (!isShowInstallGuideToast()) {
            return null;
        }
        // Any positive type other than 2 gets the toast-like guide.
        return installGuideToastType == INSTALL_GUIDE_TYPE_DIALOG ? new RewardVideoGuideDialog() : new RewardDownloadGuide();
    }

    /** What a click on this area does: areas listed in nonAutoDownloadArea open without download. */
    public ClickEventType typeOf(ClickAreaType area) {
        // Order matters. nonAutoDownloadArea wins over clickArea. When clickArea is empty, every
        // other area keeps DEFAULT; when it is set, every area it does not list is disabled.
        if (area == null) {
            return ClickEventType.DEFAULT;
        }
        if (contains(nonAutoDownloadArea, area)) {
            return ClickEventType.CLICK_NO_AUTO_DOWNLOAD;
        }
        if (TextUtils.isEmpty(clickArea)) {
            return ClickEventType.DEFAULT;
        }
        return contains(clickArea, area) ? ClickEventType.CLICK_AUTO_DOWNLOAD : ClickEventType.CLICK_DISABLE;
    }

    private static boolean contains(String areas, ClickAreaType area) {
        // This is an exact match on comma-separated tags. Spaces are not trimmed, so "picture,
        // video" does not match video.
        return !TextUtils.isEmpty(areas) && Arrays.asList(areas.split(",")).contains(area.getTag());
    }
}
