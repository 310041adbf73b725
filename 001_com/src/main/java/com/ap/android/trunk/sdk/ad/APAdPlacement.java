/*
 * Holds one ad placement's network settings (app key and token, ids, size, sequence) and its load
 * state, and turns each step of the ad's life into a tracking event: request, fill, load,
 * impression, click, video, download, install, deeplink and landing. Each report method builds a
 * key/value map whose "timespan" is measured by ALIVE from one of the timestamp fields. sendEvent
 * then adds the placement's identity keys, converts the map to JSON, logs it and passes it to the
 * EventTracker singleton. The timestamp fields are shared state that some reports set and later
 * reports measure from, so the order of calls decides what each timespan means.
 */
package com.ap.android.trunk.sdk.ad;

import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.api.APIBaseAD;
import com.ap.android.trunk.sdk.ad.api.AdError;
import com.ap.android.trunk.sdk.ad.base.banner.AdBanner;
import com.ap.android.trunk.sdk.ad.utils.AdConfigHelper;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.MapJsonConverter;
import com.ap.android.trunk.sdk.core.utils.MapUtils;
import com.ap.android.trunk.sdk.core.report.AdEvent;
import com.ap.android.trunk.sdk.core.report.EventTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class APAdPlacement {
    private static final String TAG = "APAdPlacement";
    /**
     * Both slotId and currentSlotId start as the constructor's slotId. sendEvent tracks under
     * currentSlotId when adObject is an AdBanner and under slotId otherwise, and resetSlotId
     * copies currentSlotId back into slotId.
     */
    public String slotId;
    public String currentSlotId;
    public String placementId;
    public PlacementInfo info;
    /**
     * Only its runtime type matters here: sendEvent checks it for AdBanner to choose which slot id
     * an event is tracked under.
     */
    public Object adObject;
    /**
     * Set by startRequest. reportRequestTimeout, reportRequestFail, onFill and reportAdServer
     * measure their timespans from it.
     */
    public long requestTime;
    /**
     * A rolling reference point: many reports measure from it and then reset it, so the next event
     * reports the time since this one. It starts at 0, so any report before it is first set
     * measures from the epoch.
     */
    public long lastEventTime;
    /**
     * Set by onImpression. Close, click, passive click, skip and passive skip events measure from
     * it.
     */
    public long impressionTime;
    /**
     * Set on load success and reset after render, impression and disengage. Engage, video start
     * and video complete measure from whichever of these came last.
     */
    public long displayTime;
    /**
     * Set by reportClick (and so by reportTap) and by reportClickPassive. Appstore, landing,
     * deeplink-begin and download-start events measure from it.
     */
    public long clickTime;
    /**
     * Set by reportDownloadStart. Download complete and download fail measure from it.
     */
    public long downloadTime;

    /**
     * The network-side settings of a placement. Its fields are filled from the placement's info
     * map, and the app key and token are looked up by the network app id.
     */
    public static final class PlacementInfo {
        String appId;
        int seq;
        public String type;
        public int width;
        public int height;
        public String networkAppKey;
        public String networkAppToken;
        String network;
        String integration;
        String networkId;
        public String networkPlacementId;

        /**
         * Stores its arguments as given. The parameter order differs from the field order, so
         * callers must pass appId first and integration last.
         */
        public PlacementInfo(String appId, String networkId, String networkAppKey, String networkAppToken,
                             String networkPlacementId, int width, int height, String type, int seq, String network, String integration) {
            this.appId = appId;
            this.networkId = networkId;
            this.networkAppKey = networkAppKey;
            this.networkAppToken = networkAppToken;
            this.networkPlacementId = networkPlacementId;
            this.width = width;
            this.height = height;
            this.type = type;
            this.seq = seq;
            this.network = network;
            this.integration = integration;
        }

        /**
         * Reads the same keys as the outer constructor and resolves key and token through
         * AdConfigHelper. "network_app_id" is kept as appId and also used as the lookup key.
         */
        private static PlacementInfo fromMap(Map<String, Object> info) {
            String networkPlacementId = MapUtils.getString(info, "placement_id");
            String type = MapUtils.getString(info, "type");
            int seq = MapUtils.getInt(info, "seq");
            int height = MapUtils.getInt(info, "height");
            int width = MapUtils.getInt(info, "width");
            String integration = MapUtils.getString(info, "integration");
            String network = MapUtils.getString(info, "network");
            String networkAppId = MapUtils.getString(info, "network_app_id");
            String networkId = MapUtils.getString(info, "network_id");
            // The helper is initialised before the two lookups below so that they run against
            // loaded configuration.
            AdConfigHelper.init();
            String networkAppKey = AdConfigHelper.getAppKey(networkAppId);
            String networkAppToken = AdConfigHelper.getAppToken(networkAppId);
            return new PlacementInfo(networkAppId, networkId, networkAppKey, networkAppToken, networkPlacementId,
                    width, height, type, seq, network, integration);
        }

        private String getAppId() {
            return appId;
        }

        private String getNetworkAppKey() {
            return networkAppKey;
        }

        private String getNetworkAppToken() {
            return networkAppToken;
        }

        private String getNetworkId() {
            return networkId;
        }

        private String getNetworkPlacementId() {
            return networkPlacementId;
        }

        private int getWidth() {
            return width;
        }

        private int getHeight() {
            return height;
        }

        private String getType() {
            return type;
        }

        private int getSeq() {
            return seq;
        }

        private String getNetwork() {
            return network;
        }

        private String getIntegration() {
            return integration;
        }

        /**
         * Joins integration and network with a hyphen; for example, integration "a" and network
         * "b" give "a-b". A null field prints as "null" through String.format. sendEvent logs this
         * value with each event.
         */
        public final String toKey() {
            return String.format("%s-%s", integration, network);
        }
    }

    /**
     * None is the initial state. Requesting and Fill are in-progress states, and isFinished treats
     * RequestFail, LoadSuccess and ConstructObjectedFailed as terminal.
     */
    public enum APAdPlacementLoadState {
        None, ConstructObjectedFailed, Requesting, RequestFail, Fill, LoadSuccess
    }

    public AdConfig.CloseDelay listener;

    public APAdPlacementLoadState loadState;
    /**
     * Only copied into every event's parameters by sendEvent.
     */
    private String integrationChannelId;

    /**
     * Parses the info map field by field into a PlacementInfo, starts both slot id fields at the
     * given slotId and sets the load state to None.
     */
    public APAdPlacement(String slotId, String placementId, String integrationChannelId,
                         Map<String, Object> info, AdConfig.CloseDelay listener) {
        this.slotId = slotId;
        this.currentSlotId = slotId;
        this.integrationChannelId = integrationChannelId;
        this.placementId = placementId;

        String networkPlacementId = MapUtils.getString(info, "placement_id");
        String type = MapUtils.getString(info, "type");
        int seq = MapUtils.getInt(info, "seq");
        int height = MapUtils.getInt(info, "height");
        int width = MapUtils.getInt(info, "width");
        String integration = MapUtils.getString(info, "integration");
        String network = MapUtils.getString(info, "network");
        String networkAppId = MapUtils.getString(info, "network_app_id");
        String networkId = MapUtils.getString(info, "network_id");
        // Initialised before the key and token are looked up for networkAppId.
        AdConfigHelper.init();
        String networkAppKey = AdConfigHelper.getAppKey(networkAppId);
        String networkAppToken = AdConfigHelper.getAppToken(networkAppId);

        PlacementInfo placementInfo = new PlacementInfo(networkAppId, networkId, networkAppKey, networkAppToken,
                networkPlacementId, width, height, type, seq, network, integration);
        this.info = placementInfo;
        this.loadState = APAdPlacementLoadState.None;
        this.listener = listener;
    }

    private String getPlacementId() {
        return placementId;
    }

    private PlacementInfo getInfo() {
        return info;
    }

    private AdConfig.CloseDelay getListener() {
        return listener;
    }

    private String getSlotId() {
        return slotId;
    }

    /**
     * Puts the placement in a terminal state that isFinished reports as done.
     */
    private void markConstructFailed() {
        this.loadState = APAdPlacementLoadState.ConstructObjectedFailed;
    }

    private boolean isRequesting() {
        return loadState == APAdPlacementLoadState.Requesting;
    }

    /**
     * True for the three terminal states; None, Requesting and Fill all give false.
     */
    private boolean isFinished() {
        return loadState == APAdPlacementLoadState.RequestFail
                || loadState == APAdPlacementLoadState.LoadSuccess
                || loadState == APAdPlacementLoadState.ConstructObjectedFailed;
    }

    private APAdPlacementLoadState getLoadState() {
        return loadState;
    }

    /**
     * Undoes any divergence between the two slot id fields by copying currentSlotId into slotId.
     */
    private void resetSlotId() {
        this.slotId = this.currentSlotId;
    }

    /**
     * requestTime is stamped before the event is sent so that later fill, fail and timeout reports
     * measure from it. START_REQUEST carries only the identity keys added by sendEvent.
     */
    private void startRequest() {
        this.requestTime = System.currentTimeMillis();
        this.loadState = APAdPlacementLoadState.Requesting;
        sendEvent(AdEvent.START_REQUEST, null);
    }

    private Object getAdObject() {
        return adObject;
    }

    public final boolean isLoadSuccess() {
        return loadState == APAdPlacementLoadState.LoadSuccess;
    }

    /**
     * Reports the time since startRequest but, unlike reportRequestFail, leaves loadState
     * unchanged.
     */
    public final void reportRequestTimeout() {
        sendEvent(AdEvent.REQUEST_TIMEOUT, MapUtils.toMap(new String[]{"timespan"}, new Object[]{
                ALIVE(this.requestTime)}));
    }

    /**
     * Changes only which id banner events are tracked under, because sendEvent uses currentSlotId
     * only when adObject is an AdBanner.
     */
    private void setCurrentSlotId(String currentSlotId) {
        this.currentSlotId = currentSlotId;
    }

    /**
     * Measures from lastEventTime (set by onFill) and then resets it, so load success or fail
     * report the load time alone. For example, fill at 1000, start load at 1300 and success at
     * 1800 report 300 and then 500.
     */
    private void reportAdStartLoad(APIBaseAD ad) {
        reportAdEvent(ad, ALIVE(this.lastEventTime), AdEvent.SDK_AD_START_LOAD);
        this.lastEventTime = System.currentTimeMillis();
    }

    /**
     * displayTime is stamped here so that render, impression and video start measure from the
     * moment loading succeeded.
     */
    private void onLoadSuccess(APIBaseAD ad) {
        this.displayTime = System.currentTimeMillis();
        this.loadState = APAdPlacementLoadState.LoadSuccess;
        reportAdEvent(ad, ALIVE(this.lastEventTime), AdEvent.LOAD_SUCCESS);
    }

    /**
     * Marks the terminal RequestFail state and reports the time since reportAdStartLoad; no
     * timestamp is reset.
     */
    private void onLoadFail(APIBaseAD ad) {
        this.loadState = APAdPlacementLoadState.RequestFail;
        reportAdEvent(ad, ALIVE(this.lastEventTime), AdEvent.SDK_AD_LOAD_FAIL);
    }

    /**
     * Measures from impressionTime. A null error sends zero for all eight position, size and touch
     * fields; otherwise the values are taken from the error object.
     */
    private void reportClose(AdError error) {
        // One boxed zero, reused for every placeholder value in the maps below.
        Integer val = 0;
        if (error == null) {
            sendEvent(AdEvent.CLOSE, MapUtils.toMap(
                    new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height",
                            "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y"},
                    new Object[]{ALIVE(this.impressionTime), val, val, val, val, val, val, val, val}));
        } else {
            sendEvent(AdEvent.CLOSE, MapUtils.toMap(
                    new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height",
                            "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y"},
                    new Object[]{ALIVE(this.impressionTime), error.posX, error.posY, error.width, error.height,
                            error.clickDownX, error.clickDownY, error.clickUpX, error.clickUpY}));
        }
    }

    /**
     * A tap is sent as a CLICK event with click type 1.
     */
    private void reportTap(AdError error) {
        reportClick(error, 1);
    }

    /**
     * clickTime is stamped first so that later landing, appstore and deeplink reports measure from
     * this click. The position fields are zero in both branches; only size and touch points come
     * from the error.
     */
    private void reportClickPassive(AdError error) {
        this.clickTime = System.currentTimeMillis();
        Integer val = 0;
        if (error != null) {
            sendEvent(AdEvent.CLICK_PASSIVE, MapUtils.toMap(
                    new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height",
                            "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y"},
                    new Object[]{ALIVE(this.impressionTime), val, val, error.width, error.height,
                            error.clickDownX, error.clickDownY, error.clickUpX, error.clickUpY}));
        } else {
            sendEvent(AdEvent.CLICK_PASSIVE, MapUtils.toMap(
                    new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height",
                            "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y"},
                    new Object[]{ALIVE(this.impressionTime), val, val, val, val, val, val, val, val}));
        }
    }

    /**
     * displayTime is copied into lastEventTime before sending, so later video progress, pause and
     * resume measure from the display time. The timespan is also measured from displayTime.
     */
    private void reportVideoStart(AdError error) {
        lastEventTime = displayTime;
        Integer val = 0;
        if (error == null) {
            sendEvent(AdEvent.VIDEO_START, MapUtils.toMap(
                    new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y"},
                    new Object[]{ALIVE(this.displayTime), val, val, val, val}));
        } else {
            sendEvent(AdEvent.VIDEO_START, MapUtils.toMap(
                    new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y"},
                    new Object[]{ALIVE(this.displayTime), error.width, error.height, error.posX, error.posY}));
        }
    }

    /**
     * Measures from displayTime and resets nothing, so the value covers display through to
     * completion.
     */
    private void reportVideoComplete(AdError error) {
        Integer val = 0;
        if (error == null) {
            sendEvent(AdEvent.VIDEO_COMPLETE, MapUtils.toMap(
                    new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y"},
                    new Object[]{ALIVE(this.displayTime), val, val, val, val}));
        } else {
            sendEvent(AdEvent.VIDEO_COMPLETE, MapUtils.toMap(
                    new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y"},
                    new Object[]{ALIVE(this.displayTime), error.width, error.height, error.posX, error.posY}));
        }
    }

    /**
     * Sets the terminal RequestFail state and reports the time since startRequest together with
     * the error text.
     */
    public final void reportRequestFail(String error) {
        loadState = APAdPlacementLoadState.RequestFail;
        sendEvent(AdEvent.REQUEST_FAIL, MapUtils.toMap(
                new String[]{"timespan", "error"},
                new Object[]{ALIVE(requestTime), error}));
    }

    /**
     * lastEventTime is reset before the report, so reportAdStartLoad measures from the fill. FILL
     * itself reports the time since the request; for example, a request at 1000 and a fill at 1400
     * give 400.
     */
    private void onFill(APIBaseAD ad) {
        this.lastEventTime = System.currentTimeMillis();
        this.loadState = APAdPlacementLoadState.Fill;
        reportAdEvent(ad, ALIVE(this.requestTime), AdEvent.FILL);
    }

    /**
     * Measures from lastEventTime without resetting it.
     */
    private void reportDeeplinkUnable(String deeplink) {
        sendEvent(AdEvent.DEEPLINK_UNABLE, MapUtils.toMap(
                new String[]{"timespan", "ad_deep_link"},
                new Object[]{ALIVE(this.lastEventTime), deeplink}));
    }

    /**
     * Reports the time since displayTime and then resets displayTime, so the next engage, render
     * or disengage measures from this disengage.
     */
    private void reportDisengage(AdError error) {
        reportEventWithTime(error, ALIVE(this.displayTime), AdEvent.DISENGAGE);
        this.displayTime = System.currentTimeMillis();
    }

    /**
     * Reports the time since startRequest, with the ad's links when an ad is given.
     */
    private void reportAdServer(APIBaseAD ad) {
        reportAdEvent(ad, ALIVE(this.requestTime), AdEvent.SDK_AD_SERVER);
    }

    /**
     * A non-null ad must be an APIAD, or the cast throws ClassCastException. Its landing, download
     * and deep links and its bundle id are read from adData. ad_appstore_id is an empty string in
     * both branches, and a null ad sends empty strings for every link field.
     */
    public final void reportAdEvent(APIBaseAD ad, long timespan, AdEvent event) {
        if(ad != null) {
            com.ap.android.trunk.sdk.ad.api.data.AdData data = ((APIAD) ad).adData;
            sendEvent(event, MapUtils.toMap(
                    new String[]{"timespan", "ad_landing_link", "ad_appstore_id", "ad_bundle_id", "ad_download_link", "ad_deep_link"},
                    new Object[]{timespan, data.links.getLandingLink(null), "", data.appInfo.bundleId,
                            data.links.getDownloadLink(null), data.links.getDeepLink(null)}));
        }else {
            sendEvent(event, MapUtils.toMap(
                    new String[]{"timespan", "ad_landing_link", "ad_appstore_id", "ad_bundle_id", "ad_download_link", "ad_deep_link"},
                    new Object[]{timespan, "", "", "", "", ""}));
        }
    }

    /**
     * Resets lastEventTime before sending, so a following appstore close measures from here; this
     * event itself reports the time since the click.
     */
    private void reportAppstore(String appstoreId) {
        this.lastEventTime = System.currentTimeMillis();
        sendEvent(AdEvent.APPSTORE, MapUtils.toMap(
                new String[]{"timespan", "ad_appstore_id"},
                new Object[]{ALIVE(this.clickTime), appstoreId}));
    }

    /**
     * A null map is replaced with a new HashMap. A given map is changed in place, and its identity
     * keys are overwritten if present. The info field must be non-null, since its fields are read
     * unconditionally.
     */
    public final void sendEvent(AdEvent event, Map<String, Object> params) {
        params = params == null ? new HashMap<String, Object>() : params;
        params.put("placement_id", this.placementId);
        params.put("integration", this.info.integration);
        params.put("integration_channel_id", this.integrationChannelId);
        params.put("network_id", this.info.networkId);
        params.put("network_placement_id", this.info.networkPlacementId);
        JSONObject jo = MapJsonConverter.toJson(params);
        // Logs the event name, placementId, the network placement id and the toKey value.
        LogUtils.i(TAG, String.format("\u4e8b\u4ef6ID\uff1a%s\uff0c\u5e7f\u544a\u7ec4\uff1a%s\uff0c\u5e7f\u544a\u4f4d\uff1a%s , \u5e7f\u544a\u5e73\u53f0\uff1a%s", event.toString(), this.placementId, this.info.networkPlacementId, this.info.toKey()));
        // Banners are tracked under currentSlotId and all other ad objects under slotId; the event
        // time is the current clock.
        if(adObject instanceof AdBanner) {
            EventTracker.getInstance().track(this.currentSlotId, event.code, jo.toString(), System.currentTimeMillis(), true);
        }else {
            EventTracker.getInstance().track(this.slotId, event.code, jo.toString(), System.currentTimeMillis(), true);
        }
    }

    // Milliseconds elapsed since the given time.
    private static long ALIVE(long fromTime) {
        // With fromTime at its default of 0, this returns the full current epoch time in
        // milliseconds rather than a short interval.
        return System.currentTimeMillis() - fromTime;
    }

    /**
     * Measures from displayTime but does not reset it, so repeated engages all measure from the
     * same reference, unlike disengage.
     */
    private void reportEngage(AdError error) {
        reportEventWithTime(error, ALIVE(this.displayTime), AdEvent.ENGAGE);
    }

    private void setAdObject(Object adObject) {
        this.adObject = adObject;
    }

    /**
     * Resets lastEventTime before sending, so landing close reports how long the landing page
     * stayed open; the landing event reports the time since the click.
     */
    private void reportLanding(String landingLink, List<String> trace) {
        this.lastEventTime = System.currentTimeMillis();
        sendEvent(AdEvent.LANDING, MapUtils.toMap(
                new String[]{"timespan", "ad_landing_link", "ad_landing_trace"},
                new Object[]{ALIVE(this.clickTime), landingLink, trace}));
    }

    /**
     * The argument is used as a start timestamp passed to ALIVE; a non-positive value falls back
     * to displayTime. For example, 0 with displayTime 5000 at clock 5200 reports 200. displayTime
     * is then reset so that impression measures from render.
     */
    private void reportRender(long duration, AdError error) {
        duration = duration <= 0 ? this.displayTime : duration;
        reportEventWithTime(error, ALIVE(duration), AdEvent.RENDER);
        this.displayTime = System.currentTimeMillis();
    }

    /**
     * Resets lastEventTime first so that install start measures from completion, and reports the
     * time since download start. appId goes under ad_bundle_id and bundle under ad_download_link.
     */
    private void reportDownloadComplete(String appId, String bundle) {
        this.lastEventTime = System.currentTimeMillis();
        sendEvent(AdEvent.DOWNLOAD_COMPLETE, MapUtils.toMap(
                new String[]{"timespan", "ad_bundle_id", "ad_download_link"},
                new Object[]{ALIVE(this.downloadTime), appId, bundle}));
    }

    /**
     * Measures from lastEventTime, which reportAppstore set, without resetting it.
     */
    private void reportAppstoreClose(String appstoreId) {
        sendEvent(AdEvent.APPSTORE_CLOSE, MapUtils.toMap(
                new String[]{"timespan", "ad_appstore_id"},
                new Object[]{ALIVE(this.lastEventTime), appstoreId}));
    }

    /**
     * Does not reset lastEventTime, so successive progress reports grow from the last video start,
     * pause or resume.
     */
    private void reportVideoProgress(AdError error, double progress) {
        Integer val = 0;
        if (error == null) {
            sendEvent(AdEvent.VIDEO_PROGRESS, MapUtils.toMap(
                    new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y", "progress"},
                    new Object[]{ALIVE(this.lastEventTime), val, val, val, val, progress}));
        } else {
            sendEvent(AdEvent.VIDEO_PROGRESS, MapUtils.toMap(
                    new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y", "progress"},
                    new Object[]{ALIVE(this.lastEventTime), error.width, error.height, error.posX, error.posY, progress}));
        }
    }

    /**
     * lastEventTime is reset after sending in both branches, so a following resume reports the
     * paused interval; a pause at 10000 and a resume at 13000 give 3000.
     */
    private void reportVideoPause(AdError error, double progress) {
        Integer val = 0;
        if (error == null) {
            sendEvent(AdEvent.VIDEO_PAUSE, MapUtils.toMap(
                    new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y", "progress"},
                    new Object[]{ALIVE(this.lastEventTime), val, val, val, val, progress}));
            this.lastEventTime = System.currentTimeMillis();
        } else {
            sendEvent(AdEvent.VIDEO_PAUSE, MapUtils.toMap(
                    new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y", "progress"},
                    new Object[]{ALIVE(this.lastEventTime), error.width, error.height, error.posX, error.posY, progress}));
            this.lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * Position and size are always zero here. Only the touch coordinates come from a non-null
     * error, and the timespan runs from impressionTime.
     */
    private void reportSkipPassive(AdError error) {
        Integer val = 0;
        if (error != null) {
            sendEvent(AdEvent.SKIP_PASSIVE, MapUtils.toMap(
                    new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height",
                            "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y"},
                    new Object[]{ALIVE(this.impressionTime), val, val, val, val,
                            error.clickDownX, error.clickDownY, error.clickUpX, error.clickUpY}));
        } else {
            sendEvent(AdEvent.SKIP_PASSIVE, MapUtils.toMap(
                    new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height",
                            "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y"},
                    new Object[]{ALIVE(this.impressionTime), val, val, val, val,
                            val, val, val, val}));
        }
    }

    /**
     * Reports the time since the previous download event, then resets lastEventTime so the next
     * one measures from this resume.
     */
    private void reportDownloadResume(String appId, String bundle, double progress) {
        sendEvent(AdEvent.DOWNLOAD_RESUME, MapUtils.toMap(
                new String[]{"timespan", "ad_bundle_id", "ad_download_link", "ad_progress"},
                new Object[]{ALIVE(this.lastEventTime), appId, bundle, progress}));
        this.lastEventTime = System.currentTimeMillis();
    }

    /**
     * Both downloadTime and lastEventTime are stamped even when the event is not sent, which
     * happens only when CoreUtils.isNotEmpty(bundle) is false.
     */
    private void reportDownloadStart(String appId, String bundle) {
        this.downloadTime = this.lastEventTime = System.currentTimeMillis();
        if (CoreUtils.isNotEmpty(bundle)) {
            sendEvent(AdEvent.DOWNLOAD_START, MapUtils.toMap(
                    new String[]{"timespan", "ad_bundle_id", "ad_download_link"},
                    new Object[]{ALIVE(this.clickTime), appId, bundle}));
        }
    }

    /**
     * Measures from lastEventTime (typically set by download complete) and then resets it, so
     * install complete reports the install duration alone.
     */
    private void reportInstallStart(String appId, String bundle) {
        sendEvent(AdEvent.INSTALL_START, MapUtils.toMap(
                new String[]{"timespan", "ad_bundle_id", "ad_download_link"},
                new Object[]{ALIVE(this.lastEventTime), appId, bundle}));
        this.lastEventTime = System.currentTimeMillis();
    }

    /**
     * Unlike reportSkipPassive, this sends position and size from a non-null error as well as the
     * touch points.
     */
    private void reportSkip(AdError error) {
        Integer val = 0;
        if (error != null) {
            sendEvent(AdEvent.SKIP, MapUtils.toMap(
                    new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height",
                            "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y"},
                    new Object[]{ALIVE(this.impressionTime), error.posX, error.posY, error.width, error.height,
                            error.clickDownX, error.clickDownY, error.clickUpX, error.clickUpY}));
        } else {
            sendEvent(AdEvent.SKIP, MapUtils.toMap(
                    new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height",
                            "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y"},
                    new Object[]{ALIVE(this.impressionTime), val, val, val, val,
                            val, val, val, val}));
        }
    }

    /**
     * clickTime is stamped before sending. The position fields are zero, and clickType is passed
     * through unchanged (reportTap uses 1).
     */
    public final void reportClick(AdError error, int clickType) {
        this.clickTime = System.currentTimeMillis();
        Integer val = 0;
        if (error != null) {
            sendEvent(AdEvent.CLICK, MapUtils.toMap(
                    new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height",
                            "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y", "ad_click_type"},
                    new Object[]{ALIVE(this.impressionTime), val, val, error.width, error.height,
                            error.clickDownX, error.clickDownY, error.clickUpX, error.clickUpY, clickType}));
        } else {
            sendEvent(AdEvent.CLICK, MapUtils.toMap(
                    new String[]{"timespan", "ad_pos_x", "ad_pos_y", "ad_width", "ad_height",
                            "ad_click_down_x", "ad_click_down_y", "ad_click_up_x", "ad_click_up_y", "ad_click_type"},
                    new Object[]{ALIVE(this.impressionTime), val, val, val, val,
                            val, val, val, val, clickType}));
        }
    }

    /**
     * Reports the time since the previous download event, then resets lastEventTime so that a
     * resume measures the paused interval.
     */
    private void reportDownloadPause(String appId, String bundle, double progress) {
        sendEvent(AdEvent.DOWNLOAD_PAUSE, MapUtils.toMap(
                new String[]{"timespan", "ad_bundle_id", "ad_download_link", "progress"},
                new Object[]{ALIVE(this.lastEventTime), appId, bundle, progress}));
        this.lastEventTime = System.currentTimeMillis();
    }

    /**
     * impressionTime is stamped first for later click, close and skip reports. The impression
     * reports the time since load success or render, then resets displayTime so that engage and
     * disengage measure from the impression.
     */
    private void onImpression(AdError error) {
        this.impressionTime = System.currentTimeMillis();
        reportEventWithTime(error, ALIVE(this.displayTime), AdEvent.IMPRESSION);
        this.displayTime = System.currentTimeMillis();
    }

    /**
     * Measures from lastEventTime, which install start reset, and leaves it unchanged.
     */
    private void reportInstallComplete(String appId, String bundle) {
        sendEvent(AdEvent.INSTALL_COMPLETE, MapUtils.toMap(
                new String[]{"timespan", "ad_bundle_id", "ad_download_link"},
                new Object[]{ALIVE(this.lastEventTime), appId, bundle}));
    }

    /**
     * Measures from lastEventTime, normally set by reportDeeplinkBegin.
     */
    private void reportDeeplinkFail(String deeplink) {
        sendEvent(AdEvent.DEEPLINK_FAIL, MapUtils.toMap(
                new String[]{"timespan", "ad_deep_link"},
                new Object[]{ALIVE(this.lastEventTime), deeplink}));
    }

    /**
     * Measures from lastEventTime, which reportLanding set when the page opened.
     */
    private void reportLandingClose(String landingLink, List<String> trace) {
        sendEvent(AdEvent.LANDING_CLOSE, MapUtils.toMap(
                new String[]{"timespan", "ad_landing_link", "ad_landing_trace"},
                new Object[]{ALIVE(this.lastEventTime), landingLink, trace}));
    }

    /**
     * Reports the time since download start without touching any timestamp.
     */
    private void reportDownloadFail(String appId, String bundle) {
        sendEvent(AdEvent.DOWNLOAD_FAIL, MapUtils.toMap(
                new String[]{"timespan", "ad_bundle_id", "ad_download_link"},
                new Object[]{ALIVE(this.downloadTime), appId, bundle}));
    }

    /**
     * Sends only the identity keys that sendEvent adds, with no timespan.
     */
    private void reportSimpleEvent(AdEvent event) {
        sendEvent(event, null);
    }

    /**
     * Measures from lastEventTime, normally set by reportDeeplinkBegin.
     */
    private void reportDeeplinkSuccess(String deeplink) {
        sendEvent(AdEvent.DEEPLINK_SUCCESS, MapUtils.toMap(
                new String[]{"timespan", "ad_deep_link"},
                new Object[]{ALIVE(this.lastEventTime), deeplink}));
    }

    /**
     * Resets lastEventTime before sending, so deeplink success, fail and unable measure from this
     * attempt; the begin event reports the time since the click.
     */
    private void reportDeeplinkBegin(String deeplink) {
        this.lastEventTime = System.currentTimeMillis();
        sendEvent(AdEvent.DEEPLINK_BEGIN, MapUtils.toMap(
                new String[]{"timespan", "ad_deep_link"},
                new Object[]{ALIVE(this.clickTime), deeplink}));
    }

    /**
     * Measures from lastEventTime, which a preceding pause reset, and does not reset it itself.
     */
    private void reportVideoResume(AdError error, double progress) {
        Integer val = 0;
        if (error == null) {
            sendEvent(AdEvent.VIDEO_RESUME, MapUtils.toMap(
                    new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y", "progress"},
                    new Object[]{ALIVE(this.lastEventTime), val, val, val, val, progress}));
        } else {
            sendEvent(AdEvent.VIDEO_RESUME, MapUtils.toMap(
                    new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y", "progress"},
                    new Object[]{ALIVE(this.lastEventTime), error.width, error.height, error.posX, error.posY, progress}));
        }
    }

    /**
     * Shared by render, impression, engage and disengage. A null error sends zero size and
     * position; otherwise they are taken from the error object.
     */
    public final void reportEventWithTime(AdError error, long timespan, AdEvent event) {
        Integer val = 0;
        if (error == null) {
            sendEvent(event, MapUtils.toMap(new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y"},
                    new Object[]{timespan, val, val, val, val}));
        } else {
            sendEvent(event, MapUtils.toMap(new String[]{"timespan", "ad_width", "ad_height", "ad_pos_x", "ad_pos_y"},
                    new Object[]{timespan, error.width, error.height, error.posX, error.posY}));
        }
    }
}
