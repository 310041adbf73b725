package com.galtedor.adsdk.video;

import android.content.Context;
import android.text.TextUtils;

import com.galtedor.adsdk.R;
import com.galtedor.adsdk.base.AdDownloadInfo;
import com.galtedor.adsdk.base.BaseAdData;
import com.galtedor.adsdk.base.DownloadInfo2;
import com.galtedor.adsdk.base.DownloadTrackType;
import com.galtedor.adsdk.base.TrackEvent;
import com.galtedor.adsdk.base.callback.RewardAdListener;
import com.galtedor.adsdk.comm.TrackManager;
import com.galtedor.adsdk.download.DownloadEventDispatcher;
import com.galtedor.adsdk.download.DownloadManager;
import com.galtedor.adsdk.download.MhIDownloadListener;
import com.galtedor.adsdk.download.TaskManager;
import com.galtedor.okdownload.DownloadStatusHolder;

import org.json.JSONObject;

import java.util.Collections;

/**
 * A reward video ad of the SDK's server, as the reward screen uses it: what it shows (action text,
 * hand guide, the box pop-up), how the user acts on it, its app download and the tracking of deep
 * links and downloads.
 */
public class RewardVideoAdData extends BaseAdData {
    /** 1 asks before the user leaves the video early. */
    public int exit_confirm;
    public String market_url = "";
    public String quick_app_link = "";
    public String quickapp_store_pkg = "";
    /** The picture of the interaction area. */
    public String flower_info = "";
    public String action_desc = "";
    public int hand_guide;
    public int full_area_click;
    public int box_dialog;
    /** When the box pop-up shows, in milliseconds after the video starts. */
    public long box_delay;
    public int box_style;
    public int box_action;
    public int box_shake;

    private RewardAdListener rewardAdListener;
    private MhIDownloadListener innerDownloadListener;
    /** 1 when the download may start without the confirm dialog. */
    private int downloadConfirmConfig;
    private boolean clickDownloadConfirmed;

    public RewardVideoAdData(Context context) {
        super(context);
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json == null) {
            return;
        }
        exit_confirm = json.optInt("exit_confirm", exit_confirm);
        market_url = json.optString("market_url", market_url);
        quick_app_link = json.optString("quick_app_link", quick_app_link);
        quickapp_store_pkg = json.optString("quickapp_store_pkg", quickapp_store_pkg);
        flower_info = json.optString("flower_info", flower_info);
        action_desc = json.optString("action_desc", action_desc);
        hand_guide = json.optInt("hand_guide", hand_guide);
        full_area_click = json.optInt("full_area_click", full_area_click);
        box_dialog = json.optInt("box_dialog", box_dialog);
        box_delay = json.optLong("box_delay", box_delay);
        box_style = json.optInt("box_style", box_style);
        box_action = json.optInt("box_action", box_action);
        box_shake = json.optInt("box_shake", box_shake);
    }

    public RewardAdListener getRewardAdListener() {
        return rewardAdListener;
    }

    public void setRewardAdListener(RewardAdListener listener) {
        this.rewardAdListener = listener;
    }

    public boolean isDownloadType() {
        return interact_type != 0;
    }

    public boolean isShowDownloadConfirm() {
        return download_compliance != 0 && downloadConfirmConfig != 1;
    }

    public void setDownloadConfirmConfig(int config) {
        this.downloadConfirmConfig = config;
    }

    public void setIsClickDownloadConfirm() {
        clickDownloadConfirmed = true;
    }

    public void cancelClickDownloadConfirm() {
        clickDownloadConfirmed = false;
    }

    public boolean isClickDownloadConfirm() {
        return clickDownloadConfirmed;
    }

    public boolean isShowHandGuide() {
        return hand_guide == 1;
    }

    public boolean isFullAreaClick() {
        return full_area_click == 1;
    }

    public boolean isShowBoxDialog() {
        return box_dialog == 1;
    }

    public long getBoxDialogDelay() {
        return box_delay;
    }

    public int getBoxStyle() {
        return box_style;
    }

    public boolean isBoxActionEnabled() {
        return box_action == 1;
    }

    /** Whether a shake still counts while the box pop-up is showing. */
    public boolean isShakeEnabledWithBox() {
        return box_shake == 1;
    }

    public String getMhFlowerInfo() {
        return flower_info;
    }

    /** The button text: the server's, else "download" or "open" by the kind of ad. */
    public String getActionDescription() {
        if (!TextUtils.isEmpty(action_desc)) {
            return action_desc;
        }
        if (context == null) {
            return "";
        }
        return context.getString(isDownloadType() ? R.string.mh_reward_action_download : R.string.mh_reward_action_open);
    }

    public int getAdLogoDrawableRes() {
        return R.drawable.mh_ad_logo;
    }

    public DownloadStatusHolder.DownloadStatus2 getDownloadTaskState() {
        return TaskManager.getInstance().getTaskStatus(getDownloadUrl());
    }

    /** Lets the listener hear this ad's download; a listener set earlier is dropped. */
    public void registerInnerDownloadListener(MhIDownloadListener listener) {
        String url = getDownloadUrl();
        if (TextUtils.isEmpty(url) || listener == null) {
            return;
        }
        if (innerDownloadListener != null) {
            DownloadEventDispatcher.getInstance().removeListener(url, innerDownloadListener);
        }
        innerDownloadListener = listener;
        DownloadEventDispatcher.getInstance().addListener(url, listener);
    }

    private DownloadInfo2 buildDownloadInfo() {
        AdDownloadInfo extra = new AdDownloadInfo(this);
        extra.setTrackId(String.valueOf(getIdentity()));
        return new DownloadInfo2.DownloadInfoBuilder()
                .setDownloadLink(getDownloadUrl())
                .setTitle(getAppName())
                .setIconUrl(getIconUrl())
                .setPkgName(package_name)
                .setExtraInfo(extra)
                .build();
    }

    /** Starts (or resumes) the download, asking first on a mobile network. */
    public void downloadApp() {
        DownloadManager.getInstance().startTrackedDownload(withContext(buildDownloadInfo()), false);
    }

    /** Starts the download the user did not ask for by a tap, tracked as such. */
    public void downloadAppAuto() {
        DownloadManager.getInstance().startPausedTrackedDownload(withContext(buildDownloadInfo()), false);
    }

    /** Starts the download the user confirmed, without the mobile-network question. */
    public void downloadAppSkipWifi() {
        DownloadManager.getInstance().startTrackedDownload(withContext(buildDownloadInfo()), true);
    }

    private DownloadInfo2 withContext(DownloadInfo2 info) {
        DownloadManager.getInstance().setContext(context);
        return info;
    }

    public void onTrackDeepLinkOK() {
        track("deeplink_ok", null);
    }

    public void onTrackDeepLinkFailed(String reason) {
        track("deeplink_fail", reason);
    }

    public void onTrackDownload(int type) {
        track(DownloadTrackType.eventName(type), null);
    }

    private void track(String event, String reason) {
        TrackManager.getInstance().report(new TrackEvent(event, getTrackUrls(event),
                reason == null ? null : Collections.singletonMap("__REASON__", reason)));
    }

    /** Stops hearing the download; the ad stays in the cache. */
    public void destroy() {
        if (innerDownloadListener != null && !TextUtils.isEmpty(getDownloadUrl())) {
            DownloadEventDispatcher.getInstance().removeListener(getDownloadUrl(), innerDownloadListener);
        }
        innerDownloadListener = null;
    }
}
