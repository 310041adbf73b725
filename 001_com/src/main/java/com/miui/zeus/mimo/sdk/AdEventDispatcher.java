/*
 * Builds analytics and ad-tracking events and sends them through one OneTrack instance held by a
 * lazily created singleton. Each public tracking method hands its work to ThreadPools.executor as
 * a LoggingTask, so the caller returns before any payload is built. The task fills an EventParams
 * map and passes it to oneTrack.track or oneTrack.adTrack. For ad events, fillEventParams gathers
 * nested details into a second EventParams, turns that map into a Gson JSON string and stores it
 * as one entry of the outer map. Monitor URL lists are picked by event type and rewritten by
 * convertUrls and UrlUtils.applyPlaceholders before sending.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.network.NetworkUtils;
import com.xiaomi.onetrack.util.StringUtils;

import com.xiaomi.onetrack.util.OneTrackLogger;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.base.BaseAd;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.click.ClickEventType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.http.URLParser;
import com.miui.zeus.mimo.sdk.track.AdEvent;
import com.miui.zeus.mimo.sdk.utils.GsonHolder;
import com.miui.zeus.mimo.sdk.utils.MimoSdkInitHolder;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mimo_1011.strings.codec.StringDecoder;

public final class AdEventDispatcher implements AdTracker, TextTracker {
    /**
     * Passed to every PatchProxy.proxy call in this class. When that call reports isSupported, the
     * method returns the proxy's result, or just returns, and its own body never runs.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Passed as the first LoggingTask argument by each of the four tracking methods, so every task
     * they schedule carries the same tag.
     */
    private static final String eventTag = StringDecoder.decode(new byte[]{}, "");
    private static final String secondaryTag = StringDecoder.decode(new byte[]{}, "");
    private static final String tertiaryTag = StringDecoder.decode(new byte[]{}, "");

    /**
     * volatile makes the reference written inside the synchronized block visible to threads that
     * read it without the lock, so they never see a partly built instance.
     */
    private static volatile AdEventDispatcher instance;

    /**
     * Assigned once in the private constructor and only read afterwards, including from executor
     * threads that run the tracking tasks.
     */
    private OneTrack oneTrack;

    /**
     * Double-checked lazy singleton. The first null test avoids taking the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from
     * building two OneTrack instances.
     */
    public static AdEventDispatcher getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2529, new Class[0], AdEventDispatcher.class);
        if (result.isSupported) {
            return (AdEventDispatcher) result.result;
        }
        if (instance == null) {
            synchronized (AdEventDispatcher.class) {
                if (instance == null) {
                    instance = new AdEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the static OneTrack debug flag from MimoSdkInitHolder and enables network access for
     * the app context. It then builds a Configuration and creates the instance. Because
     * getInstance only publishes the object after this constructor finishes, the privacy-accepted
     * flag is already set before any tracking task can call oneTrack.
     */
    private AdEventDispatcher() {
        OneTrack.setDebugMode(MimoSdkInitHolder.isDebugOn());
        OneTrack.setAccessNetworkEnable(SdkEnvironment.getAppContext(), true);

        // Turns on the exception catcher, uses SDK mode and turns off automatic activity tracking.
        // The channel, app id and ad event app id come from StringDecoder.
        Configuration configuration = new Configuration.Builder()
                .setExceptionCatcherEnable(true)
                .setMode(OneTrack.Mode.SDK)
                .setChannel(StringDecoder.decode(new byte[]{}, ""))
                .setAutoTrackActivityAction(false)
                .setAppId(StringDecoder.decode(new byte[]{}, ""))
                .setAdEventAppId(StringDecoder.decode(new byte[]{}, ""))
                .build();
        oneTrack = OneTrack.createInstance(SdkEnvironment.getAppContext(), configuration);
        // Marks the custom privacy policy as accepted on the new instance before it is stored.
        oneTrack.setCustomPrivacyPolicyAccepted(true);
        // Logs the debug setting once, at creation time. Later setDebugMode calls do not repeat
        // this log.
        OneTrackLogger.info(
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "") + MimoSdkInitHolder.isDebugOn()
        );
    }

    /**
     * Changes only the static OneTrack debug flag. This affects OneTrack process-wide and leaves
     * the constructor's logged value stale.
     */
    public void setDebugMode(boolean debug) {
        if (PatchProxy.proxy(new Object[]{new Byte(debug ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2530, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        OneTrack.setDebugMode(debug);
    }

    /**
     * @param eventName 事件名称
     * @param info      上报内容
     */
    @Override
    public void trackRaw(String eventName, String info) {
        if (PatchProxy.proxy(new Object[]{eventName, info}, this, changeQuickRedirect, false, 2531, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null or empty info drops the event before anything is scheduled. eventName is not
        // checked here and reaches oneTrack.track unchanged.
        if (StringUtils.isEmpty(info)) {
            return;
        }
        // eventName and info are captured by the anonymous task. Building and sending happen later
        // on an executor thread, in whatever order that executor runs tasks.
        ThreadPools.executor.execute(new LoggingTask(eventTag, StringDecoder.decode(new byte[]{}, "")) {
            @Override
            public void execute() throws Exception {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2541, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, "") + eventName);
                // A fresh EventParams is built for each task, so concurrent events never share a
                // map.
                EventParams paramsMaker = new EventParams();

                // 内容过长时只保留前 1500 个字符
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), info.length() > 1500 ? info.substring(0, 1500) : info);
                // The SDK version name is added to every raw event. putString skips it if it is
                // null or empty.
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), MimoSdkInitHolder.getVersionName());
                // The event name given by the caller is the OneTrack event name, and the map built
                // above is the payload.
                oneTrack.track(eventName, paramsMaker.getParams());
            }
        });
    }

    /**
     * @param eventName 事件名称
     * @param info      上报内容
     */
    @Override
    public void track2(String eventName, String info) {
        // Same flow as trackRaw, including the empty-info early return, except that info is sent
        // at full length with no 1500-character cut.
        if (PatchProxy.proxy(new Object[]{eventName, info}, this, changeQuickRedirect, false, 2532, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (StringUtils.isEmpty(info)) {
            return;
        }
        ThreadPools.executor.execute(new LoggingTask(eventTag, StringDecoder.decode(new byte[]{}, "")) {
            @Override
            public void execute() throws Exception {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2542, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, "") + eventName);
                EventParams paramsMaker = new EventParams();
                // No truncation here, so very long info strings go to OneTrack unchanged.
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), info);
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), MimoSdkInitHolder.getVersionName());
                oneTrack.track(eventName, paramsMaker.getParams());
            }
        });
    }

    /**
     * Schedules one request-level event and does no early return on empty input. Note that info,
     * not desc, becomes the OneTrack event name, and desc only goes into the payload and the debug
     * log.
     */
    @Override
    public void trackAdRequest(String ua, String networkType, URLParser.AdConfig posConfig, String info, String desc, String strategyType, long reqTime, String count, String strategyId) {
        if (PatchProxy.proxy(new Object[]{ua, networkType, posConfig, info, desc, strategyType, new Long(reqTime), count, strategyId}, this, changeQuickRedirect, false, 2533, new Class[]{String.class, String.class, URLParser.AdConfig.class, String.class, String.class, String.class, Long.TYPE, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        ThreadPools.executor.execute(new LoggingTask(eventTag, StringDecoder.decode(new byte[]{}, "")) {
            @Override
            public void execute() throws Exception {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2543, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Only the debug log line differs between the two branches. desc is added to the
                // log when it is non-empty.
                if (TextUtils.isEmpty(desc)) {
                    OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + info);
                } else {
                    OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + info + StringDecoder.decode(new byte[]{}, "") + desc);
                }
                EventParams paramsMaker = new EventParams();
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), ua);
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), strategyType);
                // Worked example: reqTime 1000 and a current time of 1350 give 350. This assumes
                // reqTime is also a System.currentTimeMillis value, and it is measured when the
                // task runs, so queue delay is included.
                long useTime = System.currentTimeMillis() - reqTime;
                paramsMaker.putLong(StringDecoder.decode(new byte[]{}, ""), useTime);
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), desc);
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), networkType);
                // If no AdConfig is given, the host app's own package name is used instead.
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), posConfig != null ? posConfig.packageName : AndroidUtils.getPackageName(SdkEnvironment.getAppContext()));
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), MimoSdkInitHolder.getVersionName());
                // Stores the ordinal of the NetworkUtils net type as a long, not its name.
                // trackAdEvent stores the name instead.
                paramsMaker.putLong(StringDecoder.decode(new byte[]{}, ""), NetworkUtils.getNetType(SdkEnvironment.getAppContext()).ordinal());
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), SdkEnvironment.getSessionId());
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), strategyId);
                paramsMaker.putString(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                // count is recorded only when StringUtils.isInteger accepts it. For example, "12"
                // is parsed as the int 12 and widened to 12L, while "abc" adds nothing.
                if (StringUtils.isInteger(count)) {
                    long duration = Integer.parseInt(count);
                    paramsMaker.putLong(StringDecoder.decode(new byte[]{}, ""), duration);
                }
                // The event name is info, so callers must pass the event name in that argument.
                oneTrack.track(info, paramsMaker.getParams());
            }
        });
    }

    /**
     * Schedules one ad event. The task sets client, network, app and click fields on the outer
     * map, adds pass-back data, lets fillEventParams add the nested JSON and price, and then picks
     * monitor URLs for the event type.
     */
    @Override
    public void trackAdEvent(AdEvent event, BaseAdInfo ad, ClickInfo clickInfo, ReportParams reportParams, String clientTemplateInfo) {
        if (PatchProxy.proxy(new Object[]{event, ad, clickInfo, reportParams, clientTemplateInfo}, this, changeQuickRedirect, false, 2534, new Class[]{AdEvent.class, BaseAdInfo.class, ClickInfo.class, ReportParams.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        ThreadPools.executor.execute(new LoggingTask(eventTag, StringDecoder.decode(new byte[]{}, "")) {

            @Override
            public void execute() throws Exception {
                // The check is inverted here compared with the other tasks: the whole body runs
                // only when the proxy does not handle the call.
                if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2544, new Class[0], Void.TYPE).isSupported) {
                    OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + event.getName());
                    // This stays null unless ad is non-null and the event is one of the five types
                    // mapped below. A null value selects the adTrack overload without URLs.
                    List<String> monitorUrls = null;
                    EventParams params = new EventParams();
                    params.putString(StringDecoder.decode(new byte[]{}, ""), clientTemplateInfo);
                    String netState = NetworkUtils.getNetType(SdkEnvironment.getAppContext()).name();
                    params.putString(StringDecoder.decode(new byte[]{}, ""), netState);
                    params.putString(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));

                    // Uses the ad's AdConfig package and version when it exists. Otherwise it
                    // falls back to the host app's package name, version code and version name.
                    URLParser.AdConfig adConfig = ad != null ? ad.getAdConfig() : null;
                    if (adConfig != null) {
                        params.putString(StringDecoder.decode(new byte[]{}, ""), adConfig.packageName);
                        params.putLong(StringDecoder.decode(new byte[]{}, ""), adConfig.versionCode);
                        params.putString(StringDecoder.decode(new byte[]{}, ""), adConfig.versionName);
                    } else {
                        params.putString(StringDecoder.decode(new byte[]{}, ""), SdkEnvironment.getAppContext().getPackageName());
                        params.putLong(StringDecoder.decode(new byte[]{}, ""), AndroidUtils.getVersionCode(SdkEnvironment.getAppContext()));
                        params.putString(StringDecoder.decode(new byte[]{}, ""), AndroidUtils.getVersionName(SdkEnvironment.getAppContext()));
                    }
                    // Touch coordinates and times are added only for CLICK events that come with a
                    // ClickInfo. Other events, or a null clickInfo, leave them out.
                    if (clickInfo != null && event == AdEvent.CLICK) {
                        params.putLong(StringDecoder.decode(new byte[]{}, ""), clickInfo.downX);
                        params.putLong(StringDecoder.decode(new byte[]{}, ""), clickInfo.downY);
                        params.putLong(StringDecoder.decode(new byte[]{}, ""), clickInfo.upX);
                        params.putLong(StringDecoder.decode(new byte[]{}, ""), clickInfo.upY);
                        params.putLong(StringDecoder.decode(new byte[]{}, ""), clickInfo.downTime);
                        params.putLong(StringDecoder.decode(new byte[]{}, ""), clickInfo.upTime);
                    }
                    // A non-empty pass-back string is wrapped as a one-element list holding a
                    // one-entry map, then stored as a list value in the outer map.
                    String passit = getPassBack(ad);
                    if (!TextUtils.isEmpty(passit)) {
                        List<Map<String, String>> adPassback = new ArrayList<>();
                        Map<String, String> map = new HashMap<>();
                        map.put(StringDecoder.decode(new byte[]{}, ""), passit);
                        adPassback.add(map);
                        params.putMapList(StringDecoder.decode(new byte[]{}, ""), adPassback);
                    }
                    // Adds to params in place: a JSON string of nested details, plus a long price
                    // when localBenefit is present.
                    fillEventParams(event, params, reportParams, ad);
                    if (ad != null) {
                        // CLICK URLs go through convertUrls with clickInfo, while VIEW,
                        // VIDEO_START, VIDEO_PAUSE and VIDEO_FINISH use the ad's lists as they
                        // are. Any other event leaves monitorUrls null.
                        if (event == AdEvent.CLICK) {
                            monitorUrls = convertUrls(clickInfo, ad.getClickMonitorUrls());
                        } else if (event == AdEvent.VIEW) {
                            monitorUrls = ad.getViewMonitorUrls();
                        } else if (event == AdEvent.VIDEO_START) {
                            monitorUrls = ad.getPlayMonitorUrls();
                        } else if (event == AdEvent.VIDEO_PAUSE) {
                            monitorUrls = ad.getStopMonitorUrls();
                        } else if (event == AdEvent.VIDEO_FINISH) {
                            monitorUrls = ad.getFinishMonitorUrls();
                        }
                        if (monitorUrls != null && !monitorUrls.isEmpty()) {
                            // Placeholder substitution with clientTemplateInfo runs after
                            // convertUrls has replaced the click size tokens, and only for a
                            // non-empty list.
                            monitorUrls = UrlUtils.applyPlaceholders(monitorUrls, clientTemplateInfo);
                        }
                    }

                    // An empty or missing URL list falls back to the two-argument adTrack, so no
                    // monitor request list is passed.
                    if (monitorUrls != null && !monitorUrls.isEmpty()) {
                        oneTrack.adTrack(event.getName(), params.getParams(), monitorUrls);
                    } else {
                        oneTrack.adTrack(event.getName(), params.getParams());
                    }
                }
            }
        });
    }

    /**
     * Builds a separate inner EventParams from the ad, reportParams and app state, then writes it
     * into params as a single Gson JSON string. It also moves localBenefit into params as a long.
     * Some fields are written back onto reportParams as a side effect.
     */
    private void fillEventParams(AdEvent event, EventParams params, ReportParams reportParams, BaseAdInfo ad) {
        if (PatchProxy.proxy(new Object[]{event, params, reportParams, ad}, this, changeQuickRedirect, false, 2535, new Class[]{AdEvent.class, EventParams.class, ReportParams.class, BaseAdInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        EventParams eventParams = new EventParams();
        String localBenefit = null;
        if (ad != null) {
            eventParams.putString(StringDecoder.decode(new byte[]{}, ""), ad.getTemplateType());
            eventParams.putLong(StringDecoder.decode(new byte[]{}, ""), ad.getAdStyle());
            // The top card type and install guide toast fields are added only for reward ads. A
            // null toast value, for ads that do not show the toast, is dropped by putString.
            if (ad.isRewardAd()) {
                eventParams.putString(StringDecoder.decode(new byte[]{}, ""), ad.getTopCardType());
                eventParams.putString(StringDecoder.decode(new byte[]{}, ""), ad.isShowInstallGuideToast() ? ad.getInstallGuideToastTypeReturnValue() : null);
            }
            eventParams.putString(StringDecoder.decode(new byte[]{}, ""), ad.getVideoPlayerType());
        }
        String strategyId = null;
        if (reportParams != null) {
            // ClickReportInfo supplies the reserve, video position, click area and click source
            // data. All of these are skipped when it is null.
            ClickReportInfo clickInfo = reportParams.getInfo();
            if (clickInfo != null) {
                String reserve2 = clickInfo.getReserve2();
                eventParams.putString(StringDecoder.decode(new byte[]{}, ""), reserve2);
                String videoPositionInfo = clickInfo.getVideoPositionInfo();
                eventParams.putString(StringDecoder.decode(new byte[]{}, ""), videoPositionInfo);

                ClickAreaType clickArea = clickInfo.getClickAreaType();
                if (clickArea != null && ad != null) {
                    String areatype = clickArea.getTag();
                    eventParams.putString(StringDecoder.decode(new byte[]{}, ""), areatype);
                    // The ad decides how the clicked area behaves, and that result is stored as a
                    // number: DEFAULT becomes 0, CLICK_AUTO_DOWNLOAD becomes 1 and
                    // CLICK_NO_AUTO_DOWNLOAD becomes 2. Any other value adds nothing.
                    ClickEventType clickEventType = ad.typeOf(clickArea);
                    if (clickEventType == ClickEventType.DEFAULT) {
                        eventParams.putLong(StringDecoder.decode(new byte[]{}, ""), 0);
                    } else if (clickEventType == ClickEventType.CLICK_AUTO_DOWNLOAD) {
                        eventParams.putLong(StringDecoder.decode(new byte[]{}, ""), 1);
                    } else if (clickEventType == ClickEventType.CLICK_NO_AUTO_DOWNLOAD) {
                        eventParams.putLong(StringDecoder.decode(new byte[]{}, ""), 2);
                    }
                }

                ClickSource source = clickInfo.getClickSource();
                if (source != null) {
                    if (source.trackPointMap != null && !source.trackPointMap.isEmpty()) {
                        // Each trackPointMap entry becomes its own top-level key in the inner map.
                        // A later put with the same key, including one from the target map below,
                        // replaces it.
                        for (Map.Entry<String, TrackPoint> entry : source.trackPointMap.entrySet()) {
                            eventParams.putTrackPoint(entry.getKey(), entry.getValue());
                        }
                    }
                    // putTrackPointList stores the list only when it is non-null and non-empty.
                    eventParams.putTrackPointList(StringDecoder.decode(new byte[]{}, ""), source.trackPoints);
                    eventParams.putLong(StringDecoder.decode(new byte[]{}, ""), source.startTime);
                    eventParams.putLong(StringDecoder.decode(new byte[]{}, ""), source.endTime);
                    eventParams.putString(StringDecoder.decode(new byte[]{}, ""), source.label);
                    eventParams.putString(StringDecoder.decode(new byte[]{}, ""), source.extra);
                }
            }
            // The AdTarget is handled like the click source, except that it has no start or end
            // times.
            AdTarget target = reportParams.getAdTarget();
            if (target != null) {
                if (target.trackPointMap != null && !target.trackPointMap.isEmpty()) {
                    for (Map.Entry<String, TrackPoint> entry : target.trackPointMap.entrySet()) {
                        eventParams.putTrackPoint(entry.getKey(), entry.getValue());
                    }
                }
                eventParams.putTrackPointList(StringDecoder.decode(new byte[]{}, ""), target.trackPoints);
                eventParams.putString(StringDecoder.decode(new byte[]{}, ""), target.label);
                eventParams.putString(StringDecoder.decode(new byte[]{}, ""), target.extra);
            }
            // The token is parsed as a boolean, and text that cannot be parsed gives false. An
            // empty or null token adds nothing.
            String isAutoClick = reportParams.getToken();
            if (!TextUtils.isEmpty(isAutoClick)) {
                boolean click = StringUtils.parseBoolean(isAutoClick, false);
                eventParams.putBoolean(StringDecoder.decode(new byte[]{}, ""), click);
            }
            // Worked example: type "3" stores 3L, while "abc" falls back to 0 and stores 0L. An
            // empty type is skipped.
            String downloadBehavior = reportParams.getType();
            if (!TextUtils.isEmpty(downloadBehavior)) {
                long behaviorResult = StringUtils.parseInt(downloadBehavior, 0);
                eventParams.putLong(StringDecoder.decode(new byte[]{}, ""), behaviorResult);
            }
            // The time string is parsed the same way, with 0 when it is not a number, and stored
            // as a long.
            String playTime = reportParams.getTime();
            if (!TextUtils.isEmpty(playTime)) {
                long endTime = StringUtils.parseInt(playTime, 0);
                eventParams.putLong(StringDecoder.decode(new byte[]{}, ""), endTime);
            }
            // When the durations map has a start value, it is also written back to reportParams as
            // a string with setStartTime. This change is visible to the caller after the task
            // runs.
            Map<String, Long> videoPlayTimeAndPosition = reportParams.getDurations();
            if (videoPlayTimeAndPosition != null && !videoPlayTimeAndPosition.isEmpty()) {
                Long startTime = videoPlayTimeAndPosition.get(StringDecoder.decode(new byte[]{}, ""));
                if (startTime != null) {
                    reportParams.setStartTime(String.valueOf(startTime));
                    eventParams.putObject(StringDecoder.decode(new byte[]{}, ""), startTime);
                }
                Long endTime = videoPlayTimeAndPosition.get(StringDecoder.decode(new byte[]{}, ""));
                if (endTime != null) {
                    eventParams.putObject(StringDecoder.decode(new byte[]{}, ""), endTime);
                }
            }
            // Extras entries are type-checked. The loss code is kept only if it is a Long and the
            // loss price only if it is an Integer, so other numeric types are dropped without
            // notice.
            Map<String, Object> mapParams = reportParams.getExtras();
            if (mapParams != null && !mapParams.isEmpty()) {
                Object lossCode = mapParams.get(StringDecoder.decode(new byte[]{}, ""));
                if (lossCode instanceof Long) {
                    eventParams.putObject(StringDecoder.decode(new byte[]{}, ""), lossCode);
                }
                Object lossReason = mapParams.get(StringDecoder.decode(new byte[]{}, ""));
                // A plain string reason is reported as LossReason.TYPE_OTHER, with the enum
                // message and the string joined together. Both are also written back onto
                // reportParams as the loss code and message.
                if (lossReason instanceof String) {
                    String reason = (String) lossReason;
                    BaseAd.LossReason lossReasonEnum = BaseAd.LossReason.TYPE_OTHER;
                    reportParams.setLossCode(String.valueOf(lossReasonEnum.getValue()));
                    reportParams.setLossMessage(lossReasonEnum.getMessage() + reason);
                    eventParams.putLong(StringDecoder.decode(new byte[]{}, ""), lossReasonEnum.getValue());
                    eventParams.putString(StringDecoder.decode(new byte[]{}, ""), lossReasonEnum.getMessage() + reason);
                } else if (lossReason instanceof BaseAd.LossReason) {
                    BaseAd.LossReason reason = (BaseAd.LossReason) lossReason;
                    reportParams.setLossCode(String.valueOf(reason.getValue()));
                    reportParams.setLossMessage(reason.getMessage());
                    eventParams.putLong(StringDecoder.decode(new byte[]{}, ""), reason.getValue());
                    eventParams.putString(StringDecoder.decode(new byte[]{}, ""), reason.getMessage());
                }
                Object lossPrice = mapParams.get(StringDecoder.decode(new byte[]{}, ""));
                if (lossPrice instanceof Integer) {
                    eventParams.putObject(StringDecoder.decode(new byte[]{}, ""), lossPrice);
                }
            }
            String ordCode = reportParams.getCode();
            if (!TextUtils.isEmpty(ordCode)) {
                eventParams.putString(StringDecoder.decode(new byte[]{}, ""), ordCode);
            }

            // Added unconditionally, but putString still drops a null or empty value.
            String cacheUsed = reportParams.getCacheUsed();
            eventParams.putString(StringDecoder.decode(new byte[]{}, ""), cacheUsed);

            // Kept until the end of the method, because it goes into the outer params, not the
            // inner JSON map.
            localBenefit = reportParams.getLocalBenefit();

            // Strategy, config, eCPM, render and material fields come from AdMeta. Each one is
            // dropped if it is empty.
            AdMeta adMeta = reportParams.getSource();
            if (adMeta != null) {
                strategyId = adMeta.getStrategyId();
                if (!TextUtils.isEmpty(strategyId)) {
                    eventParams.putString(StringDecoder.decode(new byte[]{}, ""), strategyId);
                }

                String sdkConfigId = adMeta.getSdkConfigId();
                if (!TextUtils.isEmpty(sdkConfigId)) {
                    eventParams.putString(StringDecoder.decode(new byte[]{}, ""), sdkConfigId);
                }

                if (!TextUtils.isEmpty(adMeta.getLabel())) {
                    eventParams.putString(StringDecoder.decode(new byte[]{}, ""), strategyId);
                }

                String ecpmInfo = adMeta.getEcpmInfo();
                eventParams.putString(StringDecoder.decode(new byte[]{}, ""), ecpmInfo);

                String ecpmLevel = adMeta.getEcpmLevel();
                eventParams.putString(StringDecoder.decode(new byte[]{}, ""), ecpmLevel);

                String renderType = adMeta.getRenderType();
                eventParams.putString(StringDecoder.decode(new byte[]{}, ""), renderType);

                String materialsId = adMeta.getMaterialsId();
                eventParams.putString(StringDecoder.decode(new byte[]{}, ""), materialsId);
            }
        }

        // The ad's click area and non-auto-download area are added only for CLICK events.
        if (ad != null && event == AdEvent.CLICK) {
            String clickArea2 = ad.getClickArea();
            eventParams.putString(StringDecoder.decode(new byte[]{}, ""), clickArea2);
            String adClickArea = ad.getNonAutoDownloadArea();
            eventParams.putString(StringDecoder.decode(new byte[]{}, ""), adClickArea);
        }


        // Foreground state is read when the worker task runs, not when the event happened.
        boolean isForeground = AndroidUtils.isForeground(SdkEnvironment.getAppContext());
        eventParams.putBoolean(StringDecoder.decode(new byte[]{}, ""), isForeground);

        // The inner map is put into the outer params only as a JSON string, under a single key,
        // and only when it has at least one entry.
        Map<String, Object> eventParamsMap = eventParams.getParams();
        if (!eventParamsMap.isEmpty()) {
            String eventParamsString = GsonHolder.getGson().toJson(eventParamsMap);
            params.putString(StringDecoder.decode(new byte[]{}, ""), eventParamsString);
        }
        // Worked example: "250" becomes 250L, and a value that cannot be parsed, such as "x",
        // becomes 0L. Either way it is stored directly in the outer params.
        if (!TextUtils.isEmpty(localBenefit)) {
            long priceEcmp = StringUtils.parseLong(localBenefit, 0L);
            params.putLong(StringDecoder.decode(new byte[]{}, ""), priceEcmp);
        }
    }


    /**
     * Returns null for a null list. Otherwise it builds a new list, skipping null or empty entries
     * and passing each remaining URL through UrlUtils.replaceSizeTokens with the click info. For
     * example, three URLs with one empty give two results.
     */
    private List<String> convertUrls(ClickInfo clickInfo, List<String> urls) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{clickInfo, urls}, this, changeQuickRedirect, false, 2536, new Class[]{ClickInfo.class, List.class}, List.class);
        if (result.isSupported) {
            return (List) result.result;
        }
        if (urls == null) {
            return null;
        }
        List<String> monitors = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            if (!TextUtils.isEmpty(url)) {
                String monitorUrl = UrlUtils.replaceSizeTokens(SdkEnvironment.getAppContext(), url, clickInfo);
                monitors.add(monitorUrl);
            }
        }
        return monitors;
    }


    /**
     * Turns an empty pass-back into null, so the caller needs only one isEmpty check. A null ad
     * also gives null.
     */
    private String getPassBack(BaseAdInfo ad) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ad}, this, changeQuickRedirect, false, 2537, new Class[]{BaseAdInfo.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (ad == null) {
            return null;
        }
        String adPassBack = ad.getAdPassBack();
        if (!TextUtils.isEmpty(adPassBack)) {
            return adPassBack;
        }
        return null;
    }

    /**
     * A HashMap wrapper whose put methods reject empty keys and, for reference values, null or
     * empty values. This way absent data is left out of the payload and never sent as null. The
     * private constructor means only the enclosing class creates instances.
     */
    public static class EventParams {
        public static ChangeQuickRedirect changeQuickRedirect;
        private Map<String, Object> params = new HashMap<>();

        private EventParams() {
        }

        /**
         * Both key and value must be non-empty. A null or empty value leaves any existing entry
         * for that key untouched instead of clearing it.
         */
        private void putString(String key, String value) {
            if (PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 2546, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
                return;
            }
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
        }

        /**
         * Only the key is checked, so a 0 value is still stored, boxed as a Long.
         */
        private void putLong(String key, long value) {
            if (PatchProxy.proxy(new Object[]{key, new Long(value)}, this, changeQuickRedirect, false, 2547, new Class[]{String.class, Long.TYPE}, Void.TYPE).isSupported) {
                return;
            }
            if (!TextUtils.isEmpty(key)) {
                params.put(key, value);
            }
        }

        /**
         * A null value is dropped, and any other object is stored as it is, without a type check.
         */
        private void putObject(String key, Object value) {
            if (PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 2548, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
                return;
            }
            if (!TextUtils.isEmpty(key) && value != null) {
                params.put(key, value);
            }
        }

        /**
         * Stored as a boxed Boolean whenever the key is non-empty, so false is stored as well.
         */
        private void putBoolean(String key, boolean value) {
            if (PatchProxy.proxy(new Object[]{key, new Byte(value ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2549, new Class[]{String.class, Boolean.TYPE}, Void.TYPE).isSupported) {
                return;
            }
            if (!TextUtils.isEmpty(key)) {
                params.put(key, value);
            }
        }

        /**
         * Turns a TrackPoint into a six-entry map of position, size, label and extra, so Gson and
         * OneTrack see plain maps and not TrackPoint objects.
         */
        private void putTrackPoint(String key, TrackPoint trackPoint) {
            if (PatchProxy.proxy(new Object[]{key, trackPoint}, this, changeQuickRedirect, false, 2550, new Class[]{String.class, TrackPoint.class}, Void.TYPE).isSupported) {
                return;
            }
            if (!TextUtils.isEmpty(key) && trackPoint != null) {
                Map<String, Object> point = new HashMap<>();
                point.put(StringDecoder.decode(new byte[]{}, ""), trackPoint.x);
                point.put(StringDecoder.decode(new byte[]{}, ""), trackPoint.y);
                point.put(StringDecoder.decode(new byte[]{}, ""), trackPoint.width);
                point.put(StringDecoder.decode(new byte[]{}, ""), trackPoint.height);
                point.put(StringDecoder.decode(new byte[]{}, ""), trackPoint.label);
                point.put(StringDecoder.decode(new byte[]{}, ""), trackPoint.extra);
                params.put(key, point);
            }
        }

        /**
         * The list is stored by reference, with only the key and null checks applied.
         */
        private void putMapList(String key, List<Map<String, String>> value) {
            if (PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 2545, new Class[]{String.class, List.class}, Void.TYPE).isSupported) {
                return;
            }
            if (!TextUtils.isEmpty(key) && value != null) {
                params.put(key, value);
            }
        }

        /**
         * Null elements are skipped. For example, [p, null, q] stores two maps, and a list
         * containing only nulls stores an empty list.
         */
        private void putTrackPointList(String key, List<TrackPoint> value) {
            if (PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 2551, new Class[]{String.class, List.class}, Void.TYPE).isSupported) {
                return;
            }
            if (!TextUtils.isEmpty(key) && value != null && !value.isEmpty()) {
                List<Map<String, Object>> listPoints = new ArrayList<>();
                for (TrackPoint point : value) {
                    if (point == null) continue;
                    Map<String, Object> p = new HashMap<>();
                    p.put(StringDecoder.decode(new byte[]{}, ""), point.x);
                    p.put(StringDecoder.decode(new byte[]{}, ""), point.y);
                    p.put(StringDecoder.decode(new byte[]{}, ""), point.width);
                    p.put(StringDecoder.decode(new byte[]{}, ""), point.height);
                    p.put(StringDecoder.decode(new byte[]{}, ""), point.label);
                    p.put(StringDecoder.decode(new byte[]{}, ""), point.extra);
                    listPoints.add(p);
                }
                params.put(key, listPoints);
            }
        }

        /**
         * Returns the live internal map, not a copy. This is the map passed to OneTrack or Gson,
         * so puts made after this call still change it.
         */
        public Map<String, Object> getParams() {
            return params;
        }
    }
}
