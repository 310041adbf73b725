/*
 * Static entry points for rewarded-video ads, each forwarding one command to the ad module through
 * a proxy. Every method asks ProxyFactory for an AdProxy, packs a Bundle whose "transact_command"
 * names the operation together with the position, action or fee-unit keys it needs, and calls
 * transact. The show, preload and reset commands ignore the reply, while the query methods read a
 * value out of the returned Bundle. When no proxy is available nothing is sent, and each method
 * falls back to its default: no action, false, 0, null or an empty string. The two callback checks
 * inspect the "video_callback_type" of a Bundle handed to them.
 */
package com.torbedor.iReader.ad.video;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.DeviceUtil;
import com.torbedor.iReader.tools.LOG;

/**
 * 视频广告入口Helper
 */
public class VideoAdHelper {

    /**
     * 激励视频入口
     *
     * @param position 视频位置
     * @param action   行为类型
     * @param count    计费单位
     * @param callback 回调
     */
    public static void showVideo(String position, String action, int count, Callback callback) {
        // Without a proxy nothing is shown and the callback is never called, so the caller gets no
        // signal that the request failed.
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", action);
            bundle.putInt("param_fee_unit", count);
            // The reply of a show command is not read; the outcome reaches the caller only through
            // the callback.
            proxy.transact(bundle, callback);
        }
    }
    
    /**
     * 激励视频入口，附带来源。
     *
     * @param position 视频位置
     * @param action   行为类型
     * @param source   来源
     * @param count    计费单位
     * @param callback 回调
     */
    public static void showVideoWithSource(String position, String action, String source ,int count, Callback callback, String... params) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", action);
            bundle.putString("param_source", source);
            bundle.putInt("param_fee_unit", count);
            // Only the first extra value is forwarded, as "param_video_extra1"; any further values
            // are dropped, and an empty or null array adds nothing.
            if(null != params && params.length > 0)
            	bundle.putString("param_video_extra1", params[0]);
            proxy.transact(bundle, callback);
        }
    }
    
    /**
     * 激励视频入口
     * @param position 视频位置
     * @param action   行为类型
     * @param bookId   书籍id
     * @param callback 异步回调
     */
    public static void showVideoWithBookId(String position, String action, String bookId, Callback callback) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", action);
            // Unlike showVideo, no fee unit is sent; the book id goes under its own key instead.
            bundle.putString("param_video_bookid", bookId);
            proxy.transact(bundle, callback);
        }
    }
    
    /**
     * 激励视频入口，发起播放后标记已播放激励视频
     *
     * @param position 视频位置
     * @param action   行为类型
     * @param count    计费单位
     * @param callback 回调
     */
    public static void showVideoAndSetPlay(String position, String action, int count, Callback callback) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", action);
            bundle.putInt("param_fee_unit", count);
            proxy.transact(bundle, callback);
            // Set as soon as transact returns, whether or not the video then plays to the end, and
            // only when a proxy exists.
            MineRely.setPlayRewardVideo(true);
        }
    }

    /**
     * 是否可用
     *
     * @param position 视频位置
     * @param action  行为类型
     * @param count 计费单位
     * @return
     */
    public static boolean isShowVideo(String position, String action, int count) {

        // A one-element holder for the result, starting as false.
        final boolean[] isBool = {false};
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "is_show_video");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", action);
            bundle.putInt("param_fee_unit", count);
            Bundle mBundle = proxy.transact(bundle, null);
            // A null reply or a missing key gives false, since Bundle.getBoolean defaults to
            // false.
            isBool[0] = mBundle != null ? mBundle.getBoolean("param_is_show_video") : false;
        }
        return isBool[0];
    }

    /**
     * 查询激励视频是否展示
     *
     * @return
     */
    public static boolean isVideoShow() {
        // Like the other methods, this one returns false when there is no ad proxy.
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "3VIDEOISSHOW");
        Bundle mBundle = proxy.transact(bundle, null);
        // The reply is read under the same key as the command name, with false for a missing key.
        return mBundle != null ? mBundle.getBoolean("3VIDEOISSHOW", false) : false;
    }

    /**
     * 获取视频间隔
     *
     * @param position 视频位置
     * @param action   行为类型
     * @param count    计费单位
     */
    public static int getVideoInterval(String position, String action, int count) {

        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", action);
            // "param_video" selects which piece of data get_video_data returns; getVideoPic and
            // the two text methods use the same command with other selectors.
            bundle.putString("param_video", "param_get_interval");
            bundle.putInt("param_fee_unit", count);
            Bundle mBundle = proxy.transact(bundle, null);
            // 0 stands for no proxy, no reply and a missing interval alike, so callers cannot tell
            // these cases apart.
            return  mBundle != null ? mBundle.getInt("param_get_interval", 0) : 0;

        }
        return 0;
    }

    /**
     * 获取剩余次数
     *
     * @param position 视频位置
     * @param action   行为类型
     */
    public static int getRemainCount(String position, String action) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_tacpos_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", action);
            Bundle mBundle = proxy.transact(bundle, null);
            // A null reply or a missing "remainCount" key gives a count of 0.
            return mBundle != null ? mBundle.getInt("remainCount", 0) : 0;
        }
        return 0;
    }

    /**
     * 获取封面
     *
     * @param position 视频位置
     * @param action   行为类型
     * @param count    计费单位
     */
    public static String getVideoPic(String position, String action, int count) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", action);
            bundle.putString("param_video", "param_get_pic");
            bundle.putInt("param_fee_unit", count);
            Bundle mBundle = proxy.transact(bundle, null);
            // There are three outcomes: null when there is no proxy or no reply, "" when the reply
            // lacks the key or holds null under it, and otherwise the stored picture value.
            return mBundle == null ? null : mBundle.getString("param_get_pic", "");

        }
        return null;
    }

    /**
     * 获取广告text
     *
     * @param position 视频位置
     * @param action   行为类型
     * @param count    计费单位
     */
    public static Bundle getVideoTextBundle(String position, String action, int count) {

        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", action);
            bundle.putString("param_video", "param_get_text");
            bundle.putInt("param_fee_unit", count);
            // Returns the raw reply, which may be null; getVideoTextString reads "param_get_text"
            // out of the same request.
            return proxy.transact(bundle, null);

        }
        return null;
    }

    /**
     * 获取广告text
     *
     * @param position 视频位置
     * @param action   行为类型
     * @param count    计费单位
     */
    public static String getVideoTextString(String position, String action, int count) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", action);
            bundle.putString("param_video", "param_get_text");
            bundle.putInt("param_fee_unit", count);
            Bundle mBundle = proxy.transact(bundle, null);
            // Unlike getVideoPic, a reply without the key gives null rather than "", and a
            // non-String value under the key throws ClassCastException.
            return mBundle == null ? "" : (String) mBundle.get("param_get_text");

        }
        return "";
    }

    /**
     * 获取广告数据接口
     *
     * @param position 视频位置
     * @param action   行为类型
     * @param count    计费单位
     */
    public static Bundle getVideoData(String position, String action, int count) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", action);
            // No "param_video" selector is set, so the reply is whatever get_video_data returns
            // for the position without one.
            bundle.putInt("param_fee_unit", count);
            return proxy.transact(bundle, null);

        }
        return null;
    }

    /**
     * The reward data of a position for the current chapter, e.g. how many chapters a download
     * reward covers ("param_get_down_chap_num"); null when there is no ad proxy.
     */
    public static Bundle getRewardInfo(String position, String action, int chapterId) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", action);
            // Sends the current chapter id instead of a fee unit.
            bundle.putInt("param_current_chapid", chapterId);
            return proxy.transact(bundle, null);
        }
        return null;
    }

    /**
     * 获取激励视频解锁数据
     * @return
     */
    public static Bundle getVideoUnlockData() {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // Takes no position or action; the command name alone selects the data.
            bundle.putString("transact_command","get_video_unlock_data");
            return proxy.transact(bundle, null);
        }
        return null;
    }
    /**
     * 获取TTS激励视频解锁数据
     * @return
     */
    public static Bundle getTtsVideoUnlockData() {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // Same shape as getVideoUnlockData, with its own command name.
            bundle.putString("transact_command","GET_TTS_VIDEO_UNLOCK_DATA");
            return proxy.transact(bundle, null);
        }
        return null;
    }
    /**
     * 获取ECPM
     *
     * @param position 视频位置
     */
    public static Bundle getEcpmBundle(String position) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // getEcpmBundle and resetEcpm share this command and differ only in "param_action": a
            // get here and a reset in resetEcpm.
            bundle.putString("transact_command", "command_action_ecpm");
            bundle.putString("param_ecpm_position", position);
            bundle.putString("param_action", "command_action_get_ecpm_num");
            return proxy.transact(bundle, null);

        }
        return null;
    }

    /**
     * 预拉取广告
     *
     * @param position 视频位置
     */
    public static void preloadVideo(String position) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "preload_video");
            bundle.putString("reward_video_position", position);
            // The reply is discarded; the call only asks the module to fetch the ad for this
            // position ahead of time.
            proxy.transact(bundle, null);

        }

    }

    /**
     * 重置ECPM
     *
     * @param position 视频位置
     */
    public static void resetEcpm(String position) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_action_ecpm");
            bundle.putString("param_action", "command_action_get_ecpm_reset");
            bundle.putString("param_ecpm_position", position);
            // As in preloadVideo, the reply is not read, so a failed reset is not visible here.
            proxy.transact(bundle, null);
        }

    }

    /**
     * 广告回调类型获取
     *
     * @param bundle 回调
     */
    public static boolean isRewardCallback(Bundle bundle) {
        if (null == bundle) {
            return false;
        }
        // A missing type reads as "" and is logged and rejected in the same way as an empty one.
        String replyType = bundle.getString("video_callback_type", "");
        if (TextUtils.isEmpty(replyType)) {
            LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
            return false;
        }
        // The comparison ignores case, so "PARAM_VIDEO_CALLBACK_REWARD" also counts; the method
        // gives the same result as isCallbackType(bundle, "param_video_callback_reward").
        if (!replyType.equalsIgnoreCase("param_video_callback_reward")) {
            return false;
        }
        return true;
    }

    /**
     * 广告回调类型获取
     *
     * @param bundle 回调
     * @param type   回调类型
     */
    public static boolean isCallbackType(Bundle bundle, String type) {
        if (null == bundle) {
            return false;
        }
        String replyType = bundle.getString("video_callback_type", "");
        if (TextUtils.isEmpty(replyType)) {
            LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
            return false;
        }
        // A null type never matches, because equalsIgnoreCase(null) returns false.
        if (!replyType.equalsIgnoreCase(type)) {
            return false;
        }
        return true;
    }

    /**
     * 获取广告类型
     *
     * @return
     */
    public static String getVideoFreeType() {
        // The result is "VIDEOFREE" whatever DeviceUtil.isTargetDevice returns.
        String type = "VIDEOFREE";
        if (DeviceUtil.isTargetDevice()) {
        }
        return type;
    }
}
