package com.ap.android.trunk.sdk.ad.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ap.android.trunk.sdk.ad.api.data.AdData;
import com.ap.android.trunk.sdk.ad.service.DownloadService;
import com.ap.android.trunk.sdk.ad.tracking.AdRect;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.net.HttpCallback;
import com.ap.android.trunk.sdk.core.net.HttpHelper;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * One API ad as the DSP or ADX endpoint answered it: the answer's code, its "content" object read
 * into {@link AdData}, and its tracking urls. Clicks open the deep link, the download or the
 * landing page; every event is sent to the tracking urls the answer gave for it.
 */
public final class APIAD extends APIBaseAD {
    private static final String TAG = "APIAD";

    /**
     * Stays -1 when the text is no JSON or the answer has no code.
     */
    public int code = -1;
    public JSONObject content;
    public AdData adData = new AdData();
    public String materialUrl = "";
    public String appId;
    private final APIADTracking tracking = new APIADTracking();
    /**
     * A fresh id for each ad object. The download service gets it with the url.
     */
    private final String serialId = UUID.randomUUID().toString();
    private String slotId = "";
    private String slotKey = "";
    /**
     * Set before the impression is sent, so only the first show() tracks it.
     */
    private boolean shown;

    private APIAD() {
    }

    /**
     * Reads the endpoint's answer. Text that is no JSON gives an ad with code -1, which the loader
     * treats as no fill.
     */
    public static APIAD create(Context context, String json) {
        APIAD ad = new APIAD();
        try {
            JSONObject root = new JSONObject(json);
            ad.code = root.optInt("code", -1);
            ad.content = root.optJSONObject("content");
            // Without content, adData keeps its empty defaults, so the text getters give "" and
            // isVideo() is false.
            if (ad.content != null) {
                ad.adData = AdData.parse(ad.content);
                ad.slotId = ad.content.optString("slot_id");
                ad.slotKey = ad.content.optString("slot_key");
                ad.tracking.parse(ad.content.optJSONObject("tracking"));
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "parse api ad failed", e);
            CoreUtils.handleExceptions(e);
        }
        return ad;
    }

    /**
     * A template ad ships the resource it is drawn with in "resource".
     */
    public boolean needsResource() {
        return content != null && content.has("resource");
    }

    public JSONObject getResource() {
        return content == null ? null : content.optJSONObject("resource");
    }

    /**
     * Sends a GET to every url the answer gave for the event; a failed send is only logged.
     */
    public void track(APIADTracking.API_TRACK_EVENT event, AdRect rect) {
        APIADTracking.TrackingUrlsBean bean = tracking.getEventUrls(event);
        // An event with no urls in the answer sends nothing.
        if (bean == null || bean.urls == null) {
            return;
        }
        for (String url : bean.urls) {
            if (CoreUtils.isEmpty(url)) {
                continue;
            }
            // Without a rect the macros stay in the url as sent. With one, a 320-wide view turns
            // __WIDTH__ into 320.
            if (rect != null) {
                url = url.replace("__WIDTH__", String.valueOf(rect.width))
                        .replace("__HEIGHT__", String.valueOf(rect.height))
                        .replace("__DOWN_X__", String.valueOf(rect.downX))
                        .replace("__DOWN_Y__", String.valueOf(rect.downY))
                        .replace("__UP_X__", String.valueOf(rect.upX))
                        .replace("__UP_Y__", String.valueOf(rect.upY));
            }
            // A final copy for the callback, because url is reassigned inside the loop.
            final String trackUrl = url;
            HttpHelper.get(trackUrl, null, new HttpCallback() {
                @Override
                public void before() {
                }

                @Override
                public void success(byte[] bytes) {
                    LogUtils.v(TAG, "track sent: " + trackUrl);
                }

                @Override
                public void fail(int code, String message) {
                    LogUtils.w(TAG, "track failed: " + code + ", " + message);
                }

                @Override
                public void cancel() {
                }

                @Override
                public void after() {
                }
            });
        }
    }

    /**
     * The impression goes out once per ad, however often the view is shown.
     */
    public void show() {
        if (shown) {
            return;
        }
        shown = true;
        track(APIADTracking.API_TRACK_EVENT.IMPRESSION, getViewRect());
    }

    public void reportShow() {
        show();
    }

    public boolean isVideo() {
        return adData.video != null;
    }

    public String getImageUrl() {
        return adData.imageUrl;
    }

    public String getIconUrl() {
        return adData.iconUrl;
    }

    /**
     * Image ads are ready once a frame has loaded; video ads also need the video file.
     */
    public boolean isMaterialLoaded() {
        boolean frame = firstFrame != null || lastFrame != null;
        // A video ad with a frame but no videoPath is not loaded yet.
        return isVideo() ? frame && videoPath != null : frame;
    }

    public boolean isLoaded() {
        return isMaterialLoaded();
    }

    @Override
    public boolean isVideoAd() {
        return isVideo();
    }

    @Override
    public boolean isDownloadAd() {
        // Action 2 always counts as a download. Otherwise, only a download link with no landing
        // link counts. So an ad with both links and another action is a landing page.
        return adData.action == 2 || (CoreUtils.isNotEmpty(adData.links.getDownloadLink(null))
                && CoreUtils.isEmpty(adData.links.getLandingLink(null)));
    }

    @Override
    public boolean isLandingPage() {
        return !isDownloadAd() && CoreUtils.isNotEmpty(adData.links.getLandingLink(null));
    }

    @Override
    public boolean isFullScreen() {
        return adData.fullScreen;
    }

    @Override
    public boolean isAutoPlay() {
        return adData.video != null && adData.video.autoPlay;
    }

    /**
     * The first frame is the icon, or the video's cover; the last frame is the image, or the
     * video's end cover.
     */
    @Override
    public String getFirstFrameUrl() {
        if (isVideo() && CoreUtils.isNotEmpty(adData.video.coverUrl)) {
            return adData.video.coverUrl;
        }
        // Without a video cover the icon is used, and without an icon the image.
        return CoreUtils.isNotEmpty(adData.iconUrl) ? adData.iconUrl : adData.imageUrl;
    }

    @Override
    public String getLastFrameUrl() {
        if (isVideo() && CoreUtils.isNotEmpty(adData.video.endCoverUrl)) {
            return adData.video.endCoverUrl;
        }
        return adData.imageUrl;
    }

    /**
     * For a video ad this is the video file that renderVideoMaterial fetches.
     */
    @Override
    public String getDownloadUrl() {
        return isVideo() ? adData.video.url : adData.links.getDownloadLink(null);
    }

    @Override
    public String getTitle() {
        return adData.title;
    }

    @Override
    public String getDescription() {
        return adData.description;
    }

    @Override
    public String getBrandName() {
        // The app name is used when no brand is sent.
        return CoreUtils.isNotEmpty(adData.brandName) ? adData.brandName : adData.appInfo.name;
    }

    @Override
    public String getAppName() {
        return adData.appInfo.name;
    }

    @Override
    public String getVideoUrl() {
        return isVideo() ? adData.video.url : "";
    }

    @Override
    public long getDuration() {
        return isVideo() ? adData.video.duration : 0;
    }

    @Override
    public float getAspectRatio() {
        // Gives 0 for a non-video ad or a zero height, which also keeps the division safe. For
        // example, 1280x720 gives about 1.78.
        if (isVideo() && adData.video.height > 0) {
            return adData.video.width * 1f / adData.video.height;
        }
        return 0;
    }

    @Override
    protected String getSlotKey() {
        return slotKey;
    }

    @Override
    protected String getSlotId() {
        return slotId;
    }

    @Override
    protected String getSerialId() {
        return serialId;
    }

    @Override
    public void play() {
        trackVideoStart();
    }

    @Override
    public void trackEvent(APIADTracking.API_TRACK_EVENT event, AdRect adRect) {
        track(event, adRect);
    }

    @Override
    public void trackVideoStart() {
        super.trackVideoStart();
        track(APIADTracking.API_TRACK_EVENT.VIDEO_START, getViewRect());
    }

    @Override
    public void trackVideoComplete() {
        super.trackVideoComplete();
        track(APIADTracking.API_TRACK_EVENT.VIDEO_COMPLETE, getViewRect());
    }

    @Override
    public void trackVideoEndCard() {
        super.trackVideoEndCard();
        track(APIADTracking.API_TRACK_EVENT.VIDEO_END_CARD, getViewRect());
    }

    @Override
    public boolean handleTouch(AdError touchRecord) {
        // A deep link is tried only when the answer sent one.
        return handleTouch(touchRecord, CoreUtils.isNotEmpty(adData.links.getDeepLink(null)));
    }

    /**
     * A click is tracked and told to the listener, then leads to the deep link when asked for and
     * possible, else to the download or the landing page.
     */
    @Override
    public boolean handleTouch(AdError touchRecord, boolean isDeeplink) {
        AdRect rect = new AdRect(touchRecord.width, touchRecord.height, touchRecord.clickUpX,
                touchRecord.clickUpY, touchRecord.clickDownX, touchRecord.clickDownY);
        // The click is tracked and the listener told before any jump, so it counts even when the
        // jump fails.
        track(APIADTracking.API_TRACK_EVENT.CLICK, rect);
        if (listener != null) {
            listener.onClick();
        }
        // Null as the click id leaves any __CLICK_ID__ macro unfilled.
        String deepLink = adData.links.getDeepLink(null);
        if (isDeeplink && CoreUtils.isNotEmpty(deepLink)) {
            track(APIADTracking.API_TRACK_EVENT.DL_JUMP_START, rect);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                APCore.getContext().startActivity(intent);
                handleDeepLinkJump(deepLink);
                // Returning here keeps a deep link click from also opening the download or landing
                // page.
                return true;
            } catch (Exception e) {
                LogUtils.w(TAG, "deeplink jump failed", e);
                track(APIADTracking.API_TRACK_EVENT.DL_UNABLE_JUMP, rect);
            }
        }
        if (isDownloadAd()) {
            // When handleRepeatClick takes the click, no new download is started here.
            if (handleRepeatClick()) {
                return true;
            }
            handleDownloadClick(adData.links.getDownloadLink(null));
        } else if (CoreUtils.isNotEmpty(adData.links.getLandingLink(null))) {
            openURLInWebViewActivity(adData.links.getLandingLink(null), getTitle());
        }
        // Returns true even when there was no link to open.
        return true;
    }

    @Override
    protected void startDownload(String url) {
        // DOWNLOAD_BEGIN is sent before the service is started.
        track(APIADTracking.API_TRACK_EVENT.DOWNLOAD_BEGIN, getViewRect());
        Context context = APCore.getContext();
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DownloadService.EXTRA_TYPE, DownloadService.TYPE_START);
        intent.putExtra(DownloadService.EXTRA_URL, url);
        intent.putExtra(DownloadService.EXTRA_LANDING_PAGE, adData.links.getLandingLink(null));
        intent.putExtra(DownloadService.EXTRA_PKG, adData.appInfo.bundleId);
        intent.putExtra(DownloadService.EXTRA_SERIAL_ID, serialId);
        context.startService(intent);
        onDownloadStart(this, url, getTitle());
    }

    public List<String> getImageUrls() {
        return adData.imageUrls;
    }
}
