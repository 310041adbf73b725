package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/**
 * Reports ad entrances (a reward-video or ad-wall entrance shown to the user) and reward events
 * to the ad module, which sends them with its own ad events. Nothing is sent while the ad module
 * is not loaded.
 */
public final class ADEvent {

    /**
     * These keys are read by the ad module, so they must match its names exactly.
     */
    private static final String PARAM_AD_WALL = "param_is_ad_wall";
    private static final String PARAM_GAIN_REWARD_BY_COUNTS = "param_gain_reward_by_counts";
    private static final String PARAM_REWARD_VAL = "param_reward_val";

    private ADEvent() {
    }

    private static void send(Bundle bundle) {
        // The proxy may be missing or its module not loaded. The event is then dropped, not
        // queued.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null && proxy.isModuleLoaded()) {
            // No callback is given, so any reply from the module is ignored.
            proxy.transact(bundle, null);
        }
    }

    /**
     * An entrance with its action type.
     */
    public static void adEvent2Entrance(String name, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", ADConst.ADVideoConst.COMMAND_EVENT_ENTRANCE);
        bundle.putString(ADConst.ADVideoConst.PARAM_VIDEO_ENTRANCE, name);
        bundle.putString(ADConst.ADVideoConst.PARAM_VIDEO_ACTION_TYPE, type);
        send(bundle);
    }

    /**
     * A reward-video entrance at the given position.
     */
    public static void adEvent2VideoEntrance(String position) {
        // Unlike adEvent2Entrance, this bundle sends no action type.
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", ADConst.ADVideoConst.COMMAND_EVENT_ENTRANCE);
        bundle.putString(ADConst.ADVideoConst.PARAM_VIDEO_ENTRANCE, position);
        send(bundle);
    }

    public static void adEvent2AdWallEntrance(String position) {
        // By default the reward is not paid per count.
        adEvent2AdWallEntrance(position, false);
    }

    /**
     * An ad-wall entrance; gainRewardByCounts tells that its reward is paid per count.
     */
    public static void adEvent2AdWallEntrance(String position, boolean gainRewardByCounts) {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", ADConst.ADVideoConst.COMMAND_EVENT_ENTRANCE);
        bundle.putString(ADConst.ADVideoConst.PARAM_VIDEO_ENTRANCE, position);
        // Same command as a video entrance. This flag is what marks it as an ad wall.
        bundle.putBoolean(PARAM_AD_WALL, true);
        bundle.putBoolean(PARAM_GAIN_REWARD_BY_COUNTS, gainRewardByCounts);
        send(bundle);
    }

    /**
     * A reward event (e.g. "video_reward_suc") with the event info the ad module gave in its reply.
     */
    public static void reportEventInfo(String reportType, String eventInfo, int rewardVal) {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", ADConst.COMMAND_REPORT_EVENT_INFO);
        bundle.putString(ADConst.ADVideoConst.PARAM_REPORT_TYPE, reportType);
        bundle.putString(ADConst.PARAM_EVENT_INFO, eventInfo);
        // rewardVal is always sent, even when it is 0.
        bundle.putInt(PARAM_REWARD_VAL, rewardVal);
        send(bundle);
    }
}
