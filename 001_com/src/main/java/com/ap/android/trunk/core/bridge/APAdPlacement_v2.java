/*
 * Tracks one ad placement within a session and reports each stage of its life as an analytics
 * event. The constructor turns a settings map into a PlacementConfig. The shared timestamp fields
 * record when each stage happened. Each report call sends a "timespan": the milliseconds since an
 * earlier stage's timestamp, so the durations are only meaningful when stage methods are called in
 * lifecycle order. State-changing calls move the PlacementState that the is* queries read, while
 * the image and icon LoadState values are set from outside and only read by the splash checks. All
 * reports pass through the private two-argument postPlatformEvent, which adds identifier fields,
 * logs the event and hands it as JSON to EventTracker under the current sessionId.
 */
package com.ap.android.trunk.core.bridge;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.MapUtils;
import com.ap.android.trunk.sdk.core.utils.MapJsonConverter;
import com.ap.android.trunk.sdk.core.report.EventTracker;
import com.ap.android.trunk.sdk.core.report.AdEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keep stops code shrinking from removing or renaming the class, so it can still be reached
 * through bridge calls.
 */
@Keep
public class APAdPlacement_v2 {

    private static final String TAG = "APAdPlacement";
    private Object adWrapper;
    /**
     * Every timestamp starts at construction time, so a span reported before its stage method has
     * run is measured from construction; for example, reportAdClose without a prior
     * reportImpression measures from object creation.
     */
    private long requestTime = System.currentTimeMillis();   // 请求时间
    private long downloadStartTime = System.currentTimeMillis();   // 下载开始时间
    private long loadedTime = System.currentTimeMillis();  // 请求成功时间
    private long showTime = System.currentTimeMillis();  // 广告展示时间
    private long clickTime = System.currentTimeMillis();
    /**
     * Moving reference for chained spans. Methods that reset it before posting start a new chain
     * (deeplink begin, landing, app store), while methods that reset it after posting (pause,
     * install start) report the gap since the previous chained event.
     */
    private long lastTime = System.currentTimeMillis();    // 上次广告事件上传时间
    private PlacementState state;
    private LoadState imgState = LoadState.None;   // 广告资源加载状态
    private LoadState iconState = LoadState.None;
    private PlacementConfig cfg;
    private String slotId;
    private String sessionId;
    /**
     * Staged by setNextSessionId and applied only by bannerResetSessionId; until then every event
     * keeps using the old sessionId.
     */
    private String nextSessionId;
    private String integrationChannelId;

    /**
     * Parses the same keys in the same way as PlacementConfig.fromMap, with both reserved fields
     * fixed to empty strings; the state starts at None until startRequest or a failure call
     * changes it.
     */
    public APAdPlacement_v2(String sessionId, String slotId, String integrationChannelId, Map<String, Object> m) {
        this.sessionId = sessionId;
        this.nextSessionId = sessionId;
        this.integrationChannelId = integrationChannelId;
        this.slotId = slotId;
        String placementId = MapUtils.getString(m, "placement_id");
        String type = MapUtils.getString(m, "type");
        int seq = MapUtils.getInt(m, "seq");
        int height = MapUtils.getInt(m, "height");
        int width = MapUtils.getInt(m, "width");

        String integration = MapUtils.getString(m, "integration");
        String network = MapUtils.getString(m, "network");
        String network_app_id = MapUtils.getString(m, "network_app_id");
        String network_id = MapUtils.getString(m, "network_id");
        this.cfg = new APAdPlacement_v2.PlacementConfig(network_app_id, network_id, "", "", placementId, width, height, type, seq, network, integration);
        this.state = PlacementState.None;
    }



    // 获取当前时间距离开始时间的时间差
    private long getTimeSpan(long start) {
        // Example: start 1000 and now 1250 gives a timespan of 250 ms.
        return System.currentTimeMillis() - start;
    }

    private void postPlatformEvent(AdEvent AdEvent) {
        // Passing null makes the two-argument overload build a fresh map, so only the identifier
        // fields are sent.
        this.postPlatformEvent(AdEvent, (Map)null);
    }

    // 切换为下一个sessionId
    public void bannerResetSessionId() {
        // If setNextSessionId was never called, nextSessionId still equals the constructor's
        // sessionId and this changes nothing.
        sessionId = nextSessionId;
    }

    public void constructObjectFailed() {
        // No event is posted, but isLoadFinish treats this state as finished.
        state = PlacementState.ConstructObjectedFailed;

    }

    public void fill() {
        // The span is measured from requestTime, and lastTime is reset first so that sdkAdLoad,
        // loadSuccess and loadFailedWhitError measure from the fill.
        lastTime = System.currentTimeMillis();
        state = PlacementState.Fill;

        sdkAdLoadBaseReport(getTimeSpan(requestTime), AdEvent.FILL);
    }

    public Object getAdWrapper() {
        return adWrapper;
    }

    public APAdPlacement_v2.PlacementConfig getCfg() {
        return this.cfg;
    }

    public APAdPlacement_v2.LoadState getIconState() {
        return this.iconState;
    }

    public APAdPlacement_v2.LoadState getImgState() {
        return this.imgState;
    }

    public PlacementState getPlacementLoadState() {
        return this.state;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSlotId() {
        return slotId;
    }

    public boolean isLoadFinish() {
        // None, Requesting and Fill count as not finished; only the three terminal states end the
        // load.
        return state == PlacementState.RequestFail || state == PlacementState.LoadSuccess || state == PlacementState.ConstructObjectedFailed;
    }

    public boolean isLoadSuccess() {
        return state == PlacementState.LoadSuccess;
    }

    /** 是否请求中 */
    public boolean isLoading() {
        return state == PlacementState.Requesting;
    }

    // 开屏广告加载失败
    public boolean isSplashLoadFailed() {
        // Either asset failing counts as failure; with the image Loaded and the icon Failed, both
        // this and isSplashLoadSuccess return true, so the order in which callers check them
        // decides the outcome.
        return imgState == LoadState.Failed || iconState == LoadState.Failed;
    }

    /**
     * A loaded image is enough on its own; a loaded icon counts only when isShowIcon is true.
     * Example: image Loading, icon Loaded and isShowIcon false gives false.
     */
    public boolean isSplashLoadSuccess(boolean isShowIcon) {
        if (this.imgState == LoadState.Loaded) {
            return true;
        } else {
            return this.iconState == LoadState.Loaded && isShowIcon;
        }
    }

    // 是否开屏广告加载中
    public boolean isSplashLoading() {
        return imgState == LoadState.Loading || iconState == LoadState.Loading;
    }

    public void loadFailedWhitError() {
        // The span runs from lastTime, that is, from fill or from sdkAdLoad, whichever set it
        // last.
        state = PlacementState.RequestFail;
        sdkAdLoadBaseReport(getTimeSpan(lastTime), AdEvent.SDK_AD_LOAD_FAIL);
    }

    public void loadSuccess() {
        // loadedTime becomes the reference for render, impression, engage and video events, and
        // reportRender, reportImpression and reportAdDisengage move it forward later.
        this.loadedTime = System.currentTimeMillis();
        state = PlacementState.LoadSuccess;
        sdkAdLoadBaseReport(getTimeSpan(lastTime), AdEvent.LOAD_SUCCESS);
    }

    public void reportAdClick() {
        // Uses a click type of 1.
        reportAdClick(1);
    }

    public void reportAdClickPassive() {
        // A passive click also moves clickTime, so later deeplink, landing, app store and
        // download-start spans are measured from it.
        clickTime = System.currentTimeMillis();
        // Position and size fields are always sent as zeros; the span runs from showTime, which
        // reportImpression sets.
        postPlatformEvent(AdEvent.CLICK_PASSIVE, MapUtils.toMap(new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height", "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y"}, new Object[]{getTimeSpan(showTime), 0, 0, 0, 0, 0, 0, 0, 0}));
    }

    public void reportAdClose() {
        postPlatformEvent(AdEvent.CLOSE, MapUtils.toMap(new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height", "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y"}, new Object[]{getTimeSpan(showTime), 0, 0, 0, 0, 0, 0, 0, 0}));
    }

    public void reportAdCloseAppStore(String appstoreID) {
        // Measured from lastTime, which reportAdOpenAppStore resets when the store opens.
        postPlatformEvent(AdEvent.APPSTORE_CLOSE, MapUtils.toMap(new String[]{"timespan", "ad_appstore_id"}, new Object[]{getTimeSpan(lastTime), appstoreID}));
    }

    public void reportAdDeeplinkBegin(String deeplink) {
       // Starts a new chain: the begin event reports the time since the click, and the success,
       // failure or unable events that follow measure from this begin.
       lastTime = System.currentTimeMillis();
       postPlatformEvent(AdEvent.DEEPLINK_BEGIN, MapUtils.toMap(new String[]{"timespan", "ad_deep_link"}, new Object[]{getTimeSpan(clickTime), deeplink}));
    }

    public void reportAdDeeplinkFailed(String deeplink) {
        postPlatformEvent(AdEvent.DEEPLINK_FAIL, MapUtils.toMap(new String[]{"timespan", "ad_deep_link"}, new Object[]{getTimeSpan(lastTime), deeplink}));
    }

    public void reportAdDeeplinkSuccess(String deeplink) {
        postPlatformEvent(AdEvent.DEEPLINK_SUCCESS, MapUtils.toMap(new String[]{"timespan", "ad_deep_link"}, new Object[]{getTimeSpan(lastTime), deeplink}));
    }

    public void reportAdDeeplinkUnable(String deeplink) {
        postPlatformEvent(AdEvent.DEEPLINK_UNABLE, MapUtils.toMap(new String[]{"timespan", "ad_deep_link"}, new Object[]{getTimeSpan(lastTime), deeplink}));
    }

    public void reportAdDisengage() {
        // Reports the time since the last render, impression or disengage (or since load success),
        // then resets loadedTime so the next engage measures from this disengage.
        sdkAdRenderBaseReport(getTimeSpan(loadedTime), AdEvent.DISENGAGE);
        loadedTime = System.currentTimeMillis();
    }

    public void reportAdDownloadComplete(String bundleId, String downloadUrl) {
        // lastTime is reset at completion so that install start measures from the end of the
        // download.
        lastTime = System.currentTimeMillis();
        postPlatformEvent(AdEvent.DOWNLOAD_COMPLETE, MapUtils.toMap(new String[]{"timespan", "ad_bundle_id", "ad_download_link"}, new Object[]{getTimeSpan(downloadStartTime), bundleId, downloadUrl}));
    }

    public void reportAdDownloadFailed(String bundleId, String downloadUrl) {
        postPlatformEvent(AdEvent.DOWNLOAD_FAIL, MapUtils.toMap(new String[]{"timespan", "ad_bundle_id", "ad_download_link"}, new Object[]{getTimeSpan(downloadStartTime), bundleId, downloadUrl}));
    }

    public void reportAdDownloadPause(String bundleId, String downloadUrl, double progress) {
        postPlatformEvent(AdEvent.DOWNLOAD_PAUSE, MapUtils.toMap(new String[]{"timespan", "ad_bundle_id", "ad_download_link", "progress"}, new Object[]{getTimeSpan(lastTime), bundleId, downloadUrl, progress}));
        // The reset happens after posting, so a pause reports the time since the previous chained
        // event, and the following resume reports how long the pause lasted.
        lastTime = System.currentTimeMillis();
    }

    public void reportAdDownloadResume(String bundleId, String downloadUrl, double progress) {
        postPlatformEvent(AdEvent.DOWNLOAD_RESUME, MapUtils.toMap(new String[]{"timespan", "ad_bundle_id", "ad_download_link", "ad_progress"}, new Object[]{getTimeSpan(lastTime), bundleId, downloadUrl, progress}));
        lastTime = System.currentTimeMillis();
    }

    public void reportAdDownloadStart(String bundleId, String downloadUrl) {
        // Both timestamps are set even when no event is posted, so complete and fail spans still
        // measure from this call.
        lastTime = downloadStartTime = System.currentTimeMillis();
        // The start event is posted only when the URL passes CoreUtils.isNotEmpty.
        if (CoreUtils.isNotEmpty(downloadUrl)) {
            postPlatformEvent(AdEvent.DOWNLOAD_START, MapUtils.toMap(new String[]{"timespan", "ad_bundle_id", "ad_download_link"}, new Object[]{getTimeSpan(clickTime), bundleId, downloadUrl}));
        }
    }

    public void reportAdEngage() {
        // Unlike disengage, engage leaves loadedTime unchanged, so repeated engages all measure
        // from the same point.
        sdkAdRenderBaseReport(getTimeSpan(loadedTime), AdEvent.ENGAGE);
    }

    public void reportAdInstallComplete(String bundleId, String downloadUrl) {
        postPlatformEvent(AdEvent.INSTALL_COMPLETE, MapUtils.toMap(new String[]{"timespan", "ad_bundle_id", "ad_download_link"}, new Object[]{getTimeSpan(lastTime), bundleId, downloadUrl}));
    }

    public void reportAdInstallStart(String bundleId, String downloadUrl) {
        postPlatformEvent(AdEvent.INSTALL_START, MapUtils.toMap(new String[]{"timespan", "ad_bundle_id", "ad_download_link"}, new Object[]{getTimeSpan(lastTime), bundleId, downloadUrl}));
        // The reset after posting gives install complete the install duration; for example, start
        // at 5000 and complete at 8000 reports 3000.
        lastTime = System.currentTimeMillis();
    }

    public void reportAdLanding(String landingUrl, List<String> traceUrlArray) {
        // lastTime is reset first so that landing close reports how long the landing page stayed
        // open.
        lastTime = System.currentTimeMillis();
        postPlatformEvent(AdEvent.LANDING, MapUtils.toMap(new String[]{"timespan", "ad_landing_link", "ad_landing_trace"}, new Object[]{getTimeSpan(clickTime), landingUrl, traceUrlArray}));
    }

    public void reportAdLandingClose(String landingUrl, List<String> traceUrlArray) {
        postPlatformEvent(AdEvent.LANDING_CLOSE, MapUtils.toMap(new String[]{"timespan", "ad_landing_link", "ad_landing_trace"}, new Object[]{getTimeSpan(lastTime), landingUrl, traceUrlArray}));
    }

    public void reportAdOpenAppStore(String appstoreID) {
        lastTime = System.currentTimeMillis();
        postPlatformEvent(AdEvent.APPSTORE, MapUtils.toMap(new String[]{"timespan", "ad_appstore_id"}, new Object[]{getTimeSpan(clickTime), appstoreID}));
    }

    public void reportAdSkip() {
        postPlatformEvent(AdEvent.SKIP, MapUtils.toMap(new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height", "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y"}, new Object[]{getTimeSpan(showTime), 0, 0, 0, 0, 0, 0, 0, 0}));
    }

    public void reportAdSkipPassive() {
        postPlatformEvent(AdEvent.SKIP_PASSIVE, MapUtils.toMap(new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height", "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y"}, new Object[]{getTimeSpan(showTime), 0, 0, 0, 0, 0, 0, 0, 0}));
    }

    public void reportAdVideoComplete() {
        // Measured from loadedTime, not lastTime, so pauses do not affect the reported total.
        postPlatformEvent(AdEvent.VIDEO_COMPLETE, MapUtils.toMap(new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y"}, new Object[]{getTimeSpan(loadedTime), 0, 0, 0, 0}));
    }

    public void reportAdVideoPause(double progress) {
        postPlatformEvent(AdEvent.VIDEO_PAUSE, MapUtils.toMap(new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y", "progress"}, new Object[]{getTimeSpan(lastTime), 0, 0, 0, 0, progress}));
        lastTime = System.currentTimeMillis();
    }

    public void reportAdVideoProgress(double progress) {
        // lastTime is not reset, so successive progress reports all measure from the same pause or
        // start reference.
        postPlatformEvent(AdEvent.VIDEO_PROGRESS, MapUtils.toMap(new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y", "progress"}, new Object[]{getTimeSpan(lastTime), 0, 0, 0, 0, progress}));
    }

    public void reportAdVideoResume(double progress) {
        // lastTime is not reset, so after a pause this reports the pause length, and later
        // progress reports still measure from the pause.
        postPlatformEvent(AdEvent.VIDEO_RESUME, MapUtils.toMap(new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y", "progress"}, new Object[]{getTimeSpan(lastTime), 0, 0, 0, 0, progress}));
    }

    public void reportAdVideoStart() {
        // lastTime is set to loadedTime rather than to now. Example: with loadedTime 1000, a start
        // at 1500 reports 500, and a pause at 4000 then reports 3000.
        lastTime = loadedTime;
        postPlatformEvent(AdEvent.VIDEO_START, MapUtils.toMap(new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y"}, new Object[]{getTimeSpan(lastTime), 0, 0, 0, 0}));
    }

    public void reportImpression() {
        // showTime becomes the reference for click, close and skip; loadedTime is reset only after
        // posting, so the impression reports the time since render or load.
        this.showTime = System.currentTimeMillis();
        sdkAdRenderBaseReport(getTimeSpan(loadedTime), AdEvent.IMPRESSION);
        this.loadedTime = System.currentTimeMillis();
    }

    public void reportLoadAdTimeout() {
        // Reports the time since startRequest without changing the state.
        postPlatformEvent(AdEvent.REQUEST_TIMEOUT, MapUtils.toMap(new String[]{"timespan"}, new Object[]{getTimeSpan(requestTime)}));
    }

    public void reportPullRequest() {
        postPlatformEvent(AdEvent.PULL_REQUEST);
    }

    public void reportPushRequest() {
        postPlatformEvent(AdEvent.PUSH_REQUEST);
    }

    public void reportRender() {
        // Reports the time since load success (or since the previous render), then resets
        // loadedTime so the impression measures from the render.
        sdkAdRenderBaseReport(getTimeSpan(loadedTime), AdEvent.RENDER);
        this.loadedTime = System.currentTimeMillis();
    }

    public void requestFailed(String error) {
        // Sets the same state as loadFailedWhitError, but measures from requestTime and includes
        // the error text.
        state = PlacementState.RequestFail;
        postPlatformEvent(AdEvent.REQUEST_FAIL, MapUtils.toMap(new String[]{"timespan", "error"}, new Object[]{getTimeSpan(requestTime), error}));
    }

    public void sdkAdLoad() {
        // Reports the time since fill (or since whatever set lastTime last), then resets it so
        // load success or failure measures from this call.
        sdkAdLoadBaseReport(getTimeSpan(lastTime), AdEvent.SDK_AD_START_LOAD);
        lastTime = System.currentTimeMillis();
    }

    public void sdkAdLoadBaseReport(long timespan, AdEvent AdEvent) {
        // Load-stage events always carry empty link and id fields alongside the timespan.
        postPlatformEvent(AdEvent, MapUtils.toMap(new String[]{"timespan", "ad_landing_link", "ad_appstore_id", "ad_bundle_id", "ad_download_link", "ad_deep_link"}, new Object[]{timespan, "", "", "", "", ""}));
    }

    public void sdkAdRenderBaseReport(long timespan, AdEvent AdEvent) {
        // Render-stage events always send zero size and position.
        postPlatformEvent(AdEvent, MapUtils.toMap(new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y"}, new Object[]{timespan, 0, 0, 0, 0}));
    }

    public void sdkAdServer() {
        // Measured from requestTime, like fill.
        sdkAdLoadBaseReport(getTimeSpan(requestTime), AdEvent.SDK_AD_SERVER);
    }

    public void setAdWrapper(Object adWrapper) {
        this.adWrapper = adWrapper;
    }

    public void setIconState(LoadState ls) {
        this.iconState = ls;
    }

    public void setImgState(LoadState ls) {
        this.imgState = ls;
    }

    public void setNextSessionId(String sessionId) {
        this.nextSessionId = sessionId;
    }

    public void startRequest() {

        // requestTime is the reference for fill, sdkAdServer, the timeout and requestFailed;
        // isLoading stays true until another state-changing call.
        requestTime = System.currentTimeMillis();
        state = PlacementState.Requesting;

        postPlatformEvent(AdEvent.START_REQUEST);
    }

    public enum PlacementState {
        None, ConstructObjectedFailed, Requesting, RequestFail, Fill, LoadSuccess
    }

    public enum LoadState {
        None, Loading, Loaded, Failed
    }

    /**
     * The getters are private, so only the outer class can read them; postPlatformEvent uses the
     * integration, network id and placement id getters, and it reads placementId directly for
     * logging.
     */
    public static final class PlacementConfig {
        int height;
        String type;
        int seq;
        String network;
        String integration;
        String appId;     // 广告组appId
        String networkId;
        String reserved1; // 固定为空
        String reserved2; // 固定为空
        String placementId;
        int width;

        public PlacementConfig(String appId, String networkId, String reserved1, String reserved2, String placementId, int width, int height, String type, int seq, String network, String integration) {
            this.appId = appId;
            this.networkId = networkId;
            this.reserved1 = reserved1;
            this.reserved2 = reserved2;
            this.placementId = placementId;
            this.width = width;
            this.height = height;
            this.type = type;
            this.seq = seq;
            this.network = network;
            this.integration = integration;
        }

        /**
         * Reads the same keys as the outer constructor and fixes both reserved fields to empty
         * strings.
         */
        private static APAdPlacement_v2.PlacementConfig fromMap(Map<String, Object> m) {
            String placementId = MapUtils.getString(m, "placement_id");
            String type = MapUtils.getString(m, "type");
            int seq = MapUtils.getInt(m, "seq");
            int height = MapUtils.getInt(m, "height");
            int width = MapUtils.getInt(m, "width");

            String integration = MapUtils.getString(m, "integration");
            String network = MapUtils.getString(m, "network");
            String network_app_id = MapUtils.getString(m, "network_app_id");
            String network_id = MapUtils.getString(m, "network_id");
            return new PlacementConfig(network_app_id, network_id, "", "", placementId, width, height, type, seq, network, integration);
        }

        private String getAppId() {
            return this.appId;
        }

        private String getReserved1() {
            return this.reserved1;
        }

        private String getNetworkId() {
            return this.networkId;
        }

        private String getReserved2() {
            return this.reserved2;
        }

        private String getPlacementId() {
            return this.placementId;
        }

        private int getWidth() {
            return this.width;
        }

        private int getHeight() {
            return this.height;
        }

        private String getType() {
            return this.type;
        }

        private int getSeq() {
            return this.seq;
        }

        private String getNetwork() {
            return this.network;
        }

        private String getIntegration() {
            return this.integration;
        }

        private String getIntegrationKey() {
            // Example: integration "a" and network "b" give "a-b"; String.format writes a null
            // value as "null".
            return String.format("%s-%s", this.integration, this.network);
        }
    }

    /**
     * clickTime is set before posting, and i is sent as ad_click_type.
     */
    public void reportAdClick(int i) {
        clickTime = System.currentTimeMillis();
        postPlatformEvent(AdEvent.CLICK, MapUtils.toMap(new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height", "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y","ad_click_type"}, new Object[]{getTimeSpan(showTime), 0, 0, 0, 0, 0, 0, 0, 0, i}));
    }

    private void postPlatformEvent(AdEvent AdEvent, Map<String, Object> m) {
        HashMap<String,Object> emptyMap = new HashMap<>();
        // A caller's map is changed in place, and the identifier keys below overwrite any entries
        // with the same names.
        if( m == null) m = emptyMap;;
        // placement_id carries slotId, while the network's own placement id goes under
        // network_placement_id.
        m.put("placement_id", this.slotId);
        m.put("integration", this.cfg.getIntegration());
        m.put("integration_channel_id", this.integrationChannelId);
        m.put("network_id", this.cfg.getNetworkId());
        m.put("network_placement_id", this.cfg.getPlacementId());
        JSONObject object = MapJsonConverter.toJson(m);
        LogUtils.i(TAG, String.format("sessionID: %s, 事件ID：%s，广告组：%s，广告位：%s , 广告平台：%s", sessionId, AdEvent.toString(), slotId, cfg.placementId, cfg.getIntegrationKey()));
        // The event is stamped with the send time rather than the stage time, and it uses whatever
        // sessionId is current at the moment of the call.
        EventTracker.getInstance().track(sessionId,AdEvent.code, object.toString(),System.currentTimeMillis(), true);
    }

}
