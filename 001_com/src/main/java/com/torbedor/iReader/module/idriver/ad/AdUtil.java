/*
 * Static helpers that drive advertising and listening features by message bundles. Most methods
 * put a "transact_command" key and its parameters into a Bundle, hand it to an IAdView or to an
 * AdProxy from ProxyFactory, and read results back from the reply bundle. A second group keeps
 * per-day counters and values in SPHelperTemp as "date_value" strings; a stored value stops
 * counting once the formatted current date no longer matches it. The ad-wall flow runs
 * judgeShowAdWall, then judgeShowAdWallReply, then queryAdWallCounts. It checks show rules, eCPM
 * thresholds and daily counts, taken from today's cache or fetched over HTTP through
 * netPostUrlString, and then replies to a Callback; startAdWall afterwards launches either a
 * roll-reward screen or the plain wall. The shared mutable static state is a lazily created
 * AdProxy and a flag for chapter-end recommended books.
 */
package com.torbedor.iReader.module.idriver.ad;

import app.privilege.TtsFreeDurationManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.PrefsStore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.bean.BdRequestParam;
import com.torbedor.iReader.task.gold2.bean.AdWallTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.listener.IFetcher;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.PopupTimeConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.push.UrlBuilder;

public class AdUtil {


    /**
     * Marker for "value not supplied". getReadPageAdBundle leaves out any int argument equal to
     * it, getJNIAdItemId returns it when the id is absent, and getAdHeight returns it as a Float
     * when no reply arrives.
     */
    public static final int UNKNOWN_VALUE = -100;
    /**
     * Filled lazily by getAdProxy. The global-dialog helpers read it directly, and only after they
     * have called getAdProxy in the same method. It is volatile so a proxy stored on one thread is
     * seen by others.
     */
    private static volatile AdProxy mAdProxy;

    /**
     * Plain static flag, written by setChapterEndAddChapterRecBook and read back by
     * isChapterEndAddChapterRecBook; nothing else in this class reads it.
     */
    private static boolean isNextFlipOnChapterRecBook = false;


    /**
     * 是否需要主动中断播放器的语音
     */
    public static void setNeedInterruptListen(boolean needInterrupt) {
    }


    /**
     * 如果时间内重复调用该方法，之后的调用默认全部互斥
     */
    public static boolean resumeHolderQuick(long second) {
        // Returns false and stores now as the new reference time only when more than `second`
        // seconds have passed since the stored time. Inside that window it returns true and leaves
        // the stored time as it is, so the window counts from the last accepted call, not the last
        // call. Example with second = 10: stored 1,000 ms and now 12,000 ms gives 11,000 > 10,000,
        // so 12,000 is stored and false returned; a call at 15,000 then returns true.
        long currentResumeTime = System.currentTimeMillis();
        // A missing key reads as 0, so the very first call always passes: the difference is the
        // whole epoch time.
        long lastResumeTime = SPHelperTemp.getInstance().getLong("LISTEN_PATCH_HOLDER_RESUME_TIME", 0);

        if (PluginRely.isDebuggable()) {
            String holderInfo = "调用 resumeHolderQuick" +
                    "\ncurrentResumeTime 当前resume时间  :  " + currentResumeTime +
                    "\nlastResumeTime 上次resume时间  :  " + lastResumeTime +
                    "\n差值" + "  :  " + (currentResumeTime - lastResumeTime) +
                    "\n相差" + " 是否超过10s  :  " + ((currentResumeTime - lastResumeTime) > 10000);
        }

        // second is widened to long before multiplying by 1000, so large second values do not
        // overflow int here.
        if ((currentResumeTime - lastResumeTime) > (second * 1000)) {
            SPHelperTemp.getInstance().setLong("LISTEN_PATCH_HOLDER_RESUME_TIME", currentResumeTime);
            return false;
        }
        return true;
    }

    public static void setAdPauseListen(boolean isPauseListen) {
        // Both isAdInterruptListen and isAdPauseListen read this same key, with false as the
        // default.
        SPHelperTemp.getInstance().setBoolean("PLAYERPATCH_PAUSE_AD", isPauseListen);

    }

    public static boolean isAdInterruptListen() {
        return SPHelperTemp.getInstance().getBoolean("PLAYERPATCH_PAUSE_AD", false);
    }


    public static boolean isAdPauseListen() {
        return SPHelperTemp.getInstance().getBoolean("PLAYERPATCH_PAUSE_AD", false);
    }


    /**
     * Pauses or resumes listening according to the player type. Type 1 works through app
     * broadcasts, type 2 through PluginRely pause and play, and -1 or any other type does nothing.
     * A resume acts only when bookId equals the last listened book id. A resume for another book
     * is ignored, and so is one made when no id is stored (-1). A pause ignores bookId entirely.
     */
    public static void doAction(boolean isPause, int type, int bookId) {
        int lastTingBookId = getLastTingBookId();
        switch (type) {
            case 1:
                if (isPause) {
                    // The action is the package name directly followed by a fixed suffix, with no
                    // separator between them.
                    Intent intent = new Intent(APP.getPackageName() + "com.torbedor.iReader.mediabutton.unpluged");
                    APP.getAppContext().sendBroadcast(intent);
                } else {
                    if (lastTingBookId != -1 && bookId == lastTingBookId) {
                        Intent intent = new Intent(APP.getPackageName() + "com.torbedor.iReader.mediabutton.playmedia");
                        // Tells the receiver of the play broadcast to show its no-free-duration
                        // dialog when it applies.
                        intent.putExtra("needShowDialogOfNoFreeDuration", true);
                        APP.getAppContext().sendBroadcast(intent);
                    }

                }
                break;
            case 2:
                if (isPause) {
                    PluginRely.pause();
                } else {
                    // The last play task for that book supplies the chapter id and the play type.
                    // Without the task, a resume does nothing.
                    Bundle bundle = PluginRely.getLastPlayTasker(lastTingBookId);
                    if (bundle != null && lastTingBookId != -1 && bookId == lastTingBookId) {
                        PluginRely.play("", lastTingBookId, bundle.getInt("mChapterId"), true, -1, bundle.getInt("mType"), false);
                    }
                }
                break;
            case -1:
                break;
        }
    }

    public static int getLastTingBookId() {
        // Returns -1 when no last listening book is stored; doAction reads -1 as "nothing to
        // resume".
        return PrefsStore.getInstance().getInt("SP_TING_LAST_TASK_BOOKID", -1);
    }

    public static void pauseListen() {
        // Uses the stored type, so with none stored (-1) doAction does nothing. bookId 0 is passed
        // because a pause never compares ids.
        int type = PrefsStore.getInstance().getInt("SP_TING_LAST_TASK_FLOAT_TYPE", -1);
        doAction(true, type, 0);
    }

    public static void resumeListen(int bookId) {
        // Resumes only if bookId matches the last listened book; the stored type decides which
        // path is used.
        int type = PrefsStore.getInstance().getInt("SP_TING_LAST_TASK_FLOAT_TYPE", -1);
        doAction(false, type, bookId);
    }

    public static void pauseAudioListen() {
        // Forces type 2, the PluginRely audio path, whatever type is stored.
        doAction(true, 2, 0);
    }

    public static void resumeAudioListen(int bookId) {
        // Type 2 resume replays the last play task of bookId, if there is one and it matches the
        // last listened book.
        doAction(false, 2, bookId);
    }


    public static void pauseTTSListen() {
        // Forces type 1, the broadcast path, whatever type is stored.
        doAction(true, 1, 0);
    }


    /**
     * Type 1 resume sends the play broadcast only when bookId is the last listened book.
     */
    public static void resumeTTSListen(int bookId) {
        doAction(false, 1, bookId);
    }


    public static void setTodayCount(String key) {
        // Adds one to today's counter. A missing value, or one from another day, counts as 0
        // first. Example: stored "<today>_2" becomes "<today>_3", and stored "<yesterday>_5"
        // becomes "<today>_1".
        String todayData = getTodayCountByCount(getTodayCount(key) + 1);
        SPHelperTemp.getInstance().setString(key, todayData);//存形式为时间_次数
    }


    public static void setTodayCount(String key, int count) {
        // Overwrites today's counter with count, which may be negative; setNeedQueryAdWallCounts
        // stores -1 this way.
        String todayData = getTodayCountByCount(count);
        SPHelperTemp.getInstance().setString(key, todayData);//存形式为时间_次数
    }

    public static String getTodayData(String key) {
        // Returns the data part only when it was stored under today's date; otherwise it returns
        // an empty string, never null.
        return getDataByTodayData(SPHelperTemp.getInstance().getString(key, ""));
    }

    public static int getTodayCount(String key) {
        // Returns 0 for a missing, malformed or earlier-day value.
        return getCountByTodayCount(SPHelperTemp.getInstance().getString(key, ""));
    }


    public static String getTodayCountByCount(int count) {
        // The prefix comes from the default-locale date format, so it changes each calendar day,
        // and values saved on earlier days stop matching today's prefix.
        return DateFormat.getDateInstance().format(new Date()) + "_" + count;

    }


    /**
     * Parses "date_count" and returns the number only when there are exactly two parts and the
     * first equals today's formatted date. Integer.parseInt throws NumberFormatException when the
     * count part is not a number.
     */
    public static int getCountByTodayCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return 0;
        }
        String[] split = count.split("_");
        if (split.length == 2 && TextUtils.equals(DateFormat.getDateInstance().format(new Date()), split[0])) {
            return Integer.parseInt(split[1]);
        } else {
            return 0;
        }
    }


    public static void setTodayData(String key, String data) {
        // Stores "date_data". The data must not contain "_", because getDataByTodayData needs
        // exactly two parts after the split.
        String todayData = getTodayDataByData(data);
        SPHelperTemp.getInstance().setString(key, todayData);//存形式为时间_数据
    }

    public static String getTodayDataByData(String data) {
        return DateFormat.getDateInstance().format(new Date()) + "_" + data;

    }

    /**
     * Same day check as getCountByTodayCount, but it returns the raw text part, or an empty string
     * when the value is empty, stale or malformed.
     */
    public static String getDataByTodayData(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        String[] split = data.split("_");
        if (split.length == 2 && TextUtils.equals(DateFormat.getDateInstance().format(new Date()), split[0])) {
            return split[1];
        } else {
            return "";
        }
    }


    public static void setTodayEvent(String key, String event) {
        // Appends event to today's comma-separated list. If today already has events, the new one
        // follows a comma; otherwise the list starts again with just this event. Example:
        // "<today>_a" plus "b" stores "<today>_a,b".
        String todayEvent = getTodayEvent(key);
        if (todayEvent != null) {
            event = todayEvent + "," + event;
        }
        String todayData = getTodayEventByEvent(event);
        SPHelperTemp.getInstance().setString(key, todayData);//存形式为时间_事件
    }

    public static String getTodayEvent(String key) {
        String data = SPHelperTemp.getInstance().getString(key, "");
        return getEventByTodayEvents(data);
    }

    private static String getTodayEventByEvent(String event) {
        // Same "date_value" layout as the counters, so the event list is dropped as soon as the
        // date changes.
        return DateFormat.getDateInstance().format(new Date()) + "_" + event;
    }


    /**
     * Returns null, not an empty string, for a missing, malformed or earlier-day value;
     * setTodayEvent tests for null to decide whether to start a fresh list.
     */
    private static String getEventByTodayEvents(String events) {
        if (TextUtils.isEmpty(events)) {
            return null;
        }
        String[] split = events.split("_");
        if (split.length == 2 && TextUtils.equals(DateFormat.getDateInstance().format(new Date()), split[0])) {
            return split[1];
        } else {
            return null;
        }
    }

    public static String getDate(long time) {
        // Formats epoch milliseconds as year-month-day in the default time zone. A new
        // SimpleDateFormat is made for each call, since instances of that class are not
        // thread-safe.
        Date date = new Date(time);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }


    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean intToBoolean(int value) {
        // Only positive values count as true, so 0 and every negative value, UNKNOWN_VALUE
        // included, give false.
        return value > 0;
    }


    /**
     * 显示广告页面
     *
     * @param bundle
     */
    public static void showReadPageAd(IAdView adView, Bundle bundle) {
        // A null adView ends the call quietly. The caller's bundle is copied before the command is
        // added, so the caller's own bundle is never changed by this helper.
        if (adView == null) {
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
        }
        bundle.putString("transact_command", "show_ad");
        adView.transact(bundle, null);
    }

    /**
     * 是否显示广告页面
     *
     * @param bundle
     */
    public static Bundle isShowReadPageAd(IAdView adView, Bundle bundle) {
        // Returns the ad view's reply bundle, or null when adView is null. The one-argument
        // overload below reads the show flag from such a reply.
        if (adView == null) {
            return null;
        }
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
        }
        bundle.putString("transact_command", "is_show_ad");
        return adView.transact(bundle, null);
    }

    public static boolean isShowReadPageAd(Bundle bundle) {
        // A missing reply, or a reply without the flag, both mean the ad is not shown.
        if (bundle == null) {
            return false;
        }
        return bundle.getBoolean("param_is_show_ad", false);
    }


    /**
     * 隐藏广告页面
     *
     * @param bundle
     */
    public static void hideReadPageAd(IAdView adView, Bundle bundle) {
        // As with the show command, the caller's bundle is copied, so its own contents stay
        // unchanged.
        if (adView == null) {
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
        }
        bundle.putString("transact_command", "hide_ad");
        adView.transact(bundle, null);
    }

    /**
     * 加载广告页面
     */
    public static void loadReadPageAd(IAdView adView) {
        // Loads directly through the view rather than by a transact command; nothing happens
        // without a view.
        if (adView == null) {
            return;
        }
        adView.loadAd();
    }


    public static int getAdWallTypeByPosition(String position) {
        // Maps a position to the numeric wall type that is sent as wallType and positionType. The
        // first six listed positions give 1, the next ten give 2, TING_TASK_WINDOW gives 3 and
        // VIDEOUNLOCKAND_GGQ gives 4; any other position stays -1. A null position throws
        // NullPointerException in the string switch.
        int type = -1;
        switch (position) {
            case "LIMIT_RECEIVE":
            case "VIDEOUNLOCKTIME":
            case "GGQGOLDUNLOCK":
            case "GGQ_YAOQIANSHU_BUBBLE":
            case "GGQ_YAOQIANSHU":
            case "VIDEOUNLOCKTIME_GGQ":
                type = 1;
                break;
            case "VIDEOFREE":
            case "VIDEOGOLDTASK_PASTERAGGREGATION_GGQ":
            case "VIDEOSIGNNEW_GGQ":
            case "VIDEOScPageTextLink_GGQ":
            case "VIDEOGIFTBAG_GGQ":
            case "VIDEOGIFTBAG_PASTERAGGREGATION_GGQ":
            case "VIDEO_POP_WINDOW":
            case "VIDEO_INFORMATION":
            case "VIDEOSIGNNEW_PASTERAGGREGATION_GGQ":
            case "VIDEO_TING_POP":
                type = 2;
                break;
            case "TING_TASK_WINDOW":
                type = 3;
                break;
            case "VIDEOUNLOCKAND_GGQ":
                type = 4;
                break;
        }
        return type;
    }

    public static String buildUserNamePreKey(String key) {
        // Prefixes key with the current user name and "_", so each account keeps its own values.
        return PluginRely.getUserName() + "_" + key;
    }


    public static boolean isDebug() {
        return false;
    }


    public static String getAdWallText(String position, Bundle bundle) {
        // Without a bundle the generic default text is returned. Otherwise the reward count comes
        // from getAdWallRewardCount and the button text from the bundle.
        if (bundle == null) {
            return "看资讯领奖励";
        }
        return getAdWallText(position, getAdWallRewardCount(bundle), bundle.getString("param_ad_wall_information_btn_msg"));
    }

    public static int getAdWallRewardCount(Bundle bundle) {
        if (bundle == null) {
            return 0;
        }
        // Reward rule "1" reads the maximum reward as a float and truncates it to int (2.9 becomes
        // 2). Any other rule, null included, reads the separate int key; missing keys give 0.
        return "1".equals(bundle.getString("param_ad_wall_gain_reward_rules"))
                ? (int) bundle.getFloat("param_ad_wall_single_show_max_reward")
                : bundle.getInt("param_ad_wall_single_show_max_reward_a");
    }

    public static String getAdWallText(String position, int count, String text) {
        // Chooses the label. For most positions a non-empty server text wins, and otherwise a
        // fixed per-position default is used. For the two unlock-time positions and
        // TING_TASK_WINDOW, a count of 0 or less forces the generic text even when server text
        // exists. Example: VIDEOUNLOCKTIME with count 15 and empty text gives the unlock default
        // with 15 in it.
        if (position == null) {
            return "看资讯领奖励";
        }
        switch (position) {
            case "VIDEOUNLOCKTIME":
            case "VIDEOUNLOCKTIME_GGQ":
                if (count > 0) {
                    return TextUtils.isEmpty(text) ? "看资讯再听" + count + "分钟" : text;
                } else {
                    return "看资讯领奖励";
                }
            case "VIDEOFREE":
                return TextUtils.isEmpty(text) ? "看资讯免广告" : text;
            case "GGQGOLDUNLOCK":
                return TextUtils.isEmpty(text) ? "看资讯获得更多金币" : text;
            case "VIDEOGIFTBAG_GGQ":
            case "VIDEO_POP_WINDOW":
            case "VIDEO_TING_POP":
                return TextUtils.isEmpty(text) ? "看资讯获得更多金币" : text;
            case "TING_TASK_WINDOW":
                // The resource string is filled with count through String.format. Any other server
                // text is used unchanged.
                return count > 0 ? (TextUtils.isEmpty(text) ? String.format(APP.getString(R.string.ad_wall_text), count) : text) : "看资讯领奖励";
            case "VIDEOSIGNNEW":
                return TextUtils.isEmpty(text) ? "看资讯最高领5倍奖励" : text;
            case "VIDEOSIGNNEW_GGQ":
                return TextUtils.isEmpty(text) ? "看资讯获得更多金币" : text;
            case "VIDEOScPageTextLink_GGQ":
                // This position returns text as it came, which may be null or empty; positions not
                // listed fall through to the generic text.
                return text;

        }
        return "看资讯领奖励";
    }


    public static String getAdWallEventPosition(String position) {
        return position;
    }


    public static int getAdWallVideoCount() {
        // Today's count of rewarded-video views, raised by reportAdWallVideoCount.
        // queryAdWallCounts compares it with the required count under show rule "0".
        return getTodayCount("sp_key_ad_wall_video_count");
    }

    public static void saveAdWallCounts(String position, String result) {
        // Caches the server's raw count response for today, keyed by position and user name.
        // queryAdWallCounts reuses it while the need-query flag holds -1.
        setTodayData("sp_key_ad_wall_count_info_" + position + "_" + PluginRely.getUserName(), result);
    }


    public static void setNeedQueryAdWallCounts(String position, boolean isNeed) {
        // Stores today's flag as 1 (query the server) or -1 (the cached response may be used).
        setTodayCount("sp_key_ad_wall_need_query_all_count_" + position + "_" + PluginRely.getUserName(), isNeed ? 1 : -1);
    }

    public static boolean needQueryAdWallCounts(String position) {
        // Compares with >= 0, so a missing value or one from an earlier day, both read as 0, also
        // means a query is needed. Only -1 stored today allows the cached response.
        return getTodayCount("sp_key_ad_wall_need_query_all_count_" + position + "_" + PluginRely.getUserName()) >= 0;
    }

    public static String getAdWallCountsFromLocal(String position) {
        // Returns the cached response only when it was stored today, and an empty string
        // otherwise.
        String data = AdUtil.getTodayData("sp_key_ad_wall_count_info_" + position + "_" + PluginRely.getUserName());
        return data;
    }

    public static void reportRewardVideo(IFetcher fetcher) {
        Map<String, String> param = new HashMap<>();
        param.put("usr", PluginRely.getUserName());

        // addSignParam runs while the map holds only usr; reportType is added after it.
        PluginRely.addSignParam(param);

        param.put("reportType", "2");
        // The same map goes into the URL query through buildQuery and into the POST body through
        // netPostUrlString.
        String rewardVideoURL = URL.appendURLParam(URL.URL_AD_WALL_REPORT_REWARD_VIDEO + UrlBuilder.buildQuery(param, "usr"));

        LOG.I("畅听广告墙", "reportRewardVideo url: " + rewardVideoURL + " \nparams: " + Util.getUrledParamStr(param));
        netPostUrlString(rewardVideoURL, param, fetcher);
    }

    public static void reportAdWallVideoCount() {
        // Increments today's video-view counter that the show-rule "0" check reads.
        setTodayCount("sp_key_ad_wall_video_count");
    }


    public static void reportAdWall(String position, String adWallServerId, IFetcher fetcher) {
        Map<String, String> param = new HashMap<>();
        param.put("usr", PluginRely.getUserName());

        // addSignParam sees usr only; positionId, reportType and positionType are added after it.
        PluginRely.addSignParam(param);

        param.put("positionId", adWallServerId);
        // reportType "1" marks a wall report on the same endpoint that reportRewardVideo uses with
        // "2".
        param.put("reportType", "1");
        param.put("positionType", position);
        String reportURL = URL.appendURLParam(URL.URL_AD_WALL_REPORT_REWARD_VIDEO + UrlBuilder.buildQuery(param, "usr"));

        LOG.I("畅听广告墙", "reportAdWall url: " + reportURL + " \nparams: " + Util.getUrledParamStr(param));
        netPostUrlString(reportURL, param, fetcher);
    }

    public static void gainReward(Bundle bundle, IFetcher fetcher) {
        // The bundle must not be null. It supplies the wall type, position, ids, an optional
        // eCPM-based reward count and level ids, and the two level ids default to -1. A wallType
        // of "4" is sent as positionType "1".
        String mPosition = getGainRewardType(bundle.getString("wallType"));
        String position = bundle.getString("position");
        String adWallServerId = bundle.getString("param_ad_wall_inc_id");
        String adWallCfgId = bundle.getString("param_ad_wall_cfg_id");
        String rewardCountByEcpmStr = bundle.getString("param_ad_wall_reward_count_by_ecpm");
        int parentLevelId = bundle.getInt("parentLevelId", -1);
        int levelId = bundle.getInt("levelId", -1);
        String mRewardType = bundle.getString("rewardType");

        Map<String, String> param = new HashMap<>();
        param.put("usr", PluginRely.getUserName());
        param.put("positionId", adWallServerId);

        // Here addSignParam sees usr and positionId; the reward fields are added after it.
        PluginRely.addSignParam(param);

        param.put("rewardType", mRewardType);
        param.put("adWallId", adWallCfgId);
        param.put("positionType", mPosition);

        if (!TextUtils.isEmpty(rewardCountByEcpmStr)) {
            // rewardCount is sent only when the bundle carries a non-empty eCPM-based count.
            param.put("rewardCount", rewardCountByEcpmStr);
        }
        String tag = "畅听广告墙";
        // The two money-tree positions also send the parent and child level ids and log under
        // their own tag.
        if ("GGQ_YAOQIANSHU".equals(position) || "GGQ_YAOQIANSHU_BUBBLE".equals(position)) {
            param.put("pLevelId", String.valueOf(parentLevelId));
            param.put("levelId", String.valueOf(levelId));
            tag = "[createWelfareAd][MONEY_TREE][MAIN]";
        }

        String rewardURL = URL.appendURLParam(URL.URL_AD_WALL_REWARD_GAIN + UrlBuilder.buildQuery(param, "usr"));

        LOG.I(tag, "gainReward url: " + rewardURL + " \nparams: " + Util.getUrledParamStr(param));
        netPostUrlString(rewardURL, param, fetcher);
    }

    public static String getGainRewardType(String position) {
        // Only "4" is remapped, to "1"; any other value, null included, passes through unchanged.
        return "4".equals(position) ? "1" : position;
    }

    /**
     * 网络请求
     *
     * @param url
     * @param message
     * @param fetcher
     */
    public static void netPostUrlString(final String url, final Map<String, String> message, final IFetcher fetcher) {


        // Posts the URL-encoded message as the request body and turns HTTP events into fetcher
        // calls: event 0 calls onFail(-2), event 5 calls onSuccess with the response string, and
        // other events are ignored. Nothing is reported when fetcher is null.
        try {
            PluginRely.postUrlString(false, url, new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int event, Object obj, Object... objects) {

                    switch (event) {
                        case 0:
                            if (fetcher != null) {
                                fetcher.onFail(-2, "网络错误");
                                LOG.I("畅听广告墙", "fail result: " + "网络错误" + " ");
                            }
                            break;
                        case 5:
                            if (fetcher != null) {
                                fetcher.onSuccess((String) obj);
                                LOG.I("畅听广告墙", "suc result: " + obj);
                            }
                            break;
                    }
                }

            }, null, Util.getUrledParamStr(message));
        } catch (Exception e) {
        }
    }

    public static void judgeShowAdWall(Callback callback) {
        String mPosition;
        // For the listening task window, task 41 must be an AdWallTask, and its own bundle is
        // judged directly without asking the proxy. Any other task, or null, fails the callback.
        GoldTasknd goldTasknd = PluginRely.getTaskNoCheckNet(41);
        if (goldTasknd instanceof AdWallTask) {
            mPosition = "TING_TASK_WINDOW";
            judgeShowAdWallReply(mPosition, ((AdWallTask) goldTasknd).getAdWallBundle(), callback);
        } else {
            notifyCallBackFail(callback);
        }
    }

    public static void judgeShowAdWall(String position, LockInfo lockInfo, Callback callback) {
        // VIDEOUNLOCKAND_GGQ needs the lock info's wall config and fails without it. GGQGOLDUNLOCK
        // uses the lock info only when its gold config is present; otherwise it falls through to
        // the proxy query with book type 100, as every other position does.
        if ("VIDEOUNLOCKAND_GGQ".equals(position)) {
            if (lockInfo == null || TextUtils.isEmpty(lockInfo.jsonAdWallConfig)) {
                notifyCallBackFail(callback);
                return;
            }
            judgeShowAdWallReply(position, lockInfo.getUnlockAdWallParams(), callback);
        } else if ("GGQGOLDUNLOCK".equals(position) && lockInfo != null && !TextUtils.isEmpty(lockInfo.jsonLockGoldAdWallConfig)) {
            judgeShowAdWallReply(position, lockInfo.getAdWallParams(), callback);
        } else {
            judgeShowAdWall(position, 100, callback);
        }
    }

    public static void judgeShowAdWall(String position, Callback callback) {
        // Same as the lock-info overload with book type 100.
        judgeShowAdWall(position, 100, callback);
    }

    public static void judgeShowAdWall(final String position, int bookType, final Callback callback) {
        if (PluginRely.isDebuggable()) {
            LOG.D("畅听广告墙", " judgeShowAdWall position " + position + "，bookType= " + bookType);
        }
        // The task window is judged from the task, not from the proxy, so it is routed away before
        // the proxy call.
        if ("TING_TASK_WINDOW".equals(position)) {
            judgeShowAdWall(callback);
            return;
        }
        // Asks the proxy whether the wall may show for this position and book type, and passes its
        // reply on to judgeShowAdWallReply; without a proxy the callback fails at once.
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_AD_WALL_IS_SHOW");
            bundle.putString("position_id", position);
            bundle.putInt("bookType", bookType);
            adProxy.transact(bundle, new Callback() {
                @Override
                public void onReply(Bundle reply, Object... objs) {
                    judgeShowAdWallReply(position, reply, callback);
                }
            });
        } else {
            notifyCallBackFail(callback);
        }
    }

    /**
     * Decides from the proxy reply whether the wall can show, and ends either in
     * notifyCallBackFail or in queryAdWallCounts. Show rule "0" needs reward rule 0 or 1 plus both
     * configured counts. Rule "1" needs reward rule 0 or 1 plus a cache-pool maximum eCPM below
     * the video minimum. Rule "2" needs reward rule 2 plus a pool eCPM below the roll expected
     * eCPM, and it also swaps in the roll position. Any other rule fails.
     */
    private static void judgeShowAdWallReply(String position, Bundle reply, Callback callback) {
        if (reply == null) {
            notifyCallBackFail(callback);
            return;
        }


        // notifyCallBackFail sets this same key to false, so callers can read the outcome from any
        // reply they receive.
        final boolean isShowAdWall = reply.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
        if (PluginRely.isDebuggable()) {
            LOG.D("畅听广告墙", " isShowAdWall " + isShowAdWall);
        }
        if (isShowAdWall) {
            final int iAdWallCount = reply.getInt("param_ad_wall_show_counts", -1);
            final int iVideoCount = reply.getInt("param_ad_wall_video_counts", -1);
            final String incId = reply.getString("param_ad_wall_inc_id");
            String showType = reply.getString("param_ad_wall_show_rules");
            if (PluginRely.isDebuggable()) {
                LOG.D("畅听广告墙", " incId " + incId + " ,adWallCounts " + iAdWallCount + " ,videoCounts " + iVideoCount + " ,showRules " + showType);
            }
            String queryPosition = position;
            if ("0".equals(showType)) {
                String rewardRules = reply.getString("param_ad_wall_reward_rules", "");

                if (!TextUtils.equals("0", rewardRules) && !TextUtils.equals("1", rewardRules)) {
                    LOG.D("畅听广告墙", "奖励规则不支持" + "showRules:" + showType + "," + "rewardRules:" + rewardRules);
                    notifyCallBackFail(callback, reply);
                    return;
                }
                // -1 is the getInt default, meaning the reply lacked one of the configured counts.
                if (iAdWallCount == -1 || iVideoCount == -1) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("畅听广告墙", "请检查配置～");
                    }
                    notifyCallBackFail(callback, reply);
                    return;
                }
                // showType = 0 不走服务端转向逻辑
            } else if ("1".equals(showType)) {
                String rewardRules = reply.getString("param_ad_wall_reward_rules", "");
                if (!TextUtils.equals("0", rewardRules) && !TextUtils.equals("1", rewardRules)) {
                    LOG.D("畅听广告墙", "奖励规则不支持" + "showRules:" + showType + "," + "rewardRules:" + rewardRules);
                    notifyCallBackFail(callback, reply);
                    return;
                }
                int videoMinEcpm = reply.getInt("param_ad_wall_video_min_ecpm", -1);
                // Both values default to -1 when absent. Example: minimum 50 with pool 30 passes,
                // pool 60 fails, and with both missing -1 >= -1 fails.
                float cachePoolMaxEcp = reply.getFloat("param_ad_wall_reward_cache_pool_max_ecpm", -1);

                if (cachePoolMaxEcp >= videoMinEcpm) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("畅听广告墙", " 缓存池激励视频最大ecpm " + cachePoolMaxEcp + ">【激励视频最小ecpm】" + videoMinEcpm + "！！！ ");
                    }
                    notifyCallBackFail(callback, reply);
                    return;
                }

                // A negative pool value means no cached video, so a VIDEOFREE video is preloaded
                // while the wall flow goes on.
                if (cachePoolMaxEcp < 0) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("畅听广告墙", " 缓存池激励视频最大ecpm " + cachePoolMaxEcp + " 小于0，请求一条新的激励视频 ");
                    }
                    VideoAdHelper.preloadVideo("VIDEOFREE");
                }

            } else if ("2".equals(showType)) {// Roll屏奖励
                String rewardRules = reply.getString("param_ad_wall_reward_rules", "");
                if (!TextUtils.equals("2", rewardRules)) {
                    LOG.D("畅听广告墙", "奖励规则不支持" + "showRules:" + showType + "," + "rewardRules:" + rewardRules);
                    notifyCallBackFail(callback, reply);
                    return;
                }
                //Roll裂变的ECPM 档位
                float rollExpectEcpm = reply.getFloat("param_ad_wall_roll_expect_ecpm", -1);
                float cachePoolMaxEcp = reply.getFloat("param_ad_wall_reward_cache_pool_max_ecpm", -1);
                LOG.D("畅听广告墙", "highPriceMixAdEcpm" + cachePoolMaxEcp + ",rollExpectEcpm:" + rollExpectEcpm);

                //Roll裂变 对应的position
                String rollRewardPosition = getAdWallFinalPosition(position, showType);

                // With no positive expected eCPM the roll reward is preloaded. The check below
                // still applies, so with an expected value of 0 only a negative pool value
                // continues.
                if (rollExpectEcpm <= 0) {
                    preLoadRollReward(rollRewardPosition);
                }

                // 缓存池ECPM >= 期望ecpm 则不请求
                if (cachePoolMaxEcp >= rollExpectEcpm) {
                    notifyCallBackFail(callback, reply);
                    return;
                }

                //缓存池 ECP 小于0 ,则请求广告
                if (cachePoolMaxEcp < 0) {
                    LOG.D("畅听广告墙", " 缓存池激励视频最大ecpm " + cachePoolMaxEcp + " 小于0，请求一条新的激励视频 ");
                    VideoAdHelper.preloadVideo("VIDEOFREE");
                }

                // Counts are still queried and cached under the original position; the roll
                // position is only written into the reply as the final position.
                queryPosition = rollRewardPosition;
            } else {
                LOG.D("畅听广告墙", "展示类型不识别，显示激励视频" + "showRules:" + showType);
                notifyCallBackFail(callback, reply);
                return;
            }

            if (PluginRely.isDebuggable()) {
                LOG.D("畅听广告墙", "查询广告墙次数接口");
            }

            // Passes the configured counts and the reply on, so the count check can annotate that
            // same reply for the callback.
            queryAdWallCounts(position, queryPosition, incId, iAdWallCount, iVideoCount, reply, callback);
        } else {
            notifyCallBackFail(callback, reply);
        }
    }

    /**
     * 根据激励广告墙position 获取实际的position
     *
     * @param position
     * @param showType
     * @return
     */
    public static String getAdWallFinalPosition(String position, String showType) {
        // Uses the shared proxy from getAdProxy, which always returns a proxy. With no reply,
        // position is returned; a reply without the final-position key gives null.
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "COMMAND_GET_AD_WALL_FINAL_POSITION");
        bundle.putString("PARAM_AD_WALL_ORIGINAL_POSITION", position);
        bundle.putString("param_ad_wall_show_rules", showType);
        AdProxy proxy = AdUtil.getAdProxy();
        if (proxy != null) {
            Bundle b = proxy.transact(bundle, null);
            if (b != null) {
                return b.getString("PARAM_AD_WALL_FINAL_POSITION");
            }
        }
        return position;
    }


    /**
     * 查询 激励广告墙的发放次数
     */
    private static void queryAdWallCounts(final String position, String queryPosition, final String cfgId, final int adWallCounts, final int videoCounts, final Bundle reply, final Callback callback) {
        // Builds a fetcher that checks a count response, then feeds it either today's cached
        // response or a fresh server response. On code 0 with a body, the response is cached and
        // the need-query flag set to -1. Under show rule "0", today's video views must reach the
        // configured count. Then, except for LIMIT_RECEIVE, the count of walls already opened must
        // stay below the configured maximum. Example: maximum 3 with a server count of 2 passes,
        // and 3 fails.
        IFetcher fetcher = new IFetcher() {
            private int adWallCount = adWallCounts;
            private int videoCount = videoCounts;
            private Callback call = callback;
            private Bundle replyBundle = reply;

            @Override
            public void onFail(int coded, String msg) {
                notifyCallBackFail(callback, replyBundle);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jso = new JSONObject(result);
                    int code = jso.optInt("code");
                    String msg = jso.optString("msg");
                    if (code == 0) {
                        JSONObject b = jso.optJSONObject("body");
                        if (b != null) {
                            int iAdWallCount = b.optInt("adWallCount");
                            int iAdWallRewordCount = b.optInt("adWallRewardCount");
                            // Video views come from the local daily counter, not from the
                            // response.
                            int iVideoCount = getAdWallVideoCount();
                            // Cached before the checks, so later judges today reuse this response
                            // even when this one fails the checks.
                            AdUtil.saveAdWallCounts(position, result);
                            AdUtil.setNeedQueryAdWallCounts(position, false);
                            if (TextUtils.equals("0", reply.getString("param_ad_wall_show_rules"))) {
                                if (PluginRely.isDebuggable()) {
                                    LOG.D("畅听广告墙", " iAdWallCount " + iAdWallCount + " iVideoCount " + iVideoCount);
                                }

                                if (iVideoCount < videoCount) {
                                    if (PluginRely.isDebuggable()) {
                                        LOG.D("畅听广告墙", " 激励视频观看次数不满足条件！！！ ");
                                    }
                                    notifyCallBackFail(call, replyBundle);
                                    return;
                                }
                            }

                            // LIMIT_RECEIVE skips the maximum check and always continues to the
                            // success reply.
                            if (iAdWallCount >= adWallCount && !"LIMIT_RECEIVE".equals(position)) {
                                if (PluginRely.isDebuggable()) {
                                    LOG.D("畅听广告墙", " 广告墙观看次数已经超限制！！！ ");
                                }
                                notifyCallBackFail(call, replyBundle);
                                return;
                            }

                            // replyBundle and reply are the same object, so the callback gets the
                            // proxy reply plus the server counts and both positions.
                            replyBundle.putInt("alreadyIntoAdWallCounts", iAdWallCount);
                            replyBundle.putInt("adWallRewardCount", iAdWallRewordCount);

                            reply.putString("PARAM_AD_WALL_ORIGINAL_POSITION", position);
                            reply.putString("PARAM_AD_WALL_FINAL_POSITION", queryPosition);

                            notifyCallBackSuc(replyBundle, call);
                        }
                    } else {
                        onFail(-3, msg);
                    }
                } catch (Exception e) {
                    onFail(-3, "数据解析异常");
                }

            }
        };


        // getTodayData returns an empty string, never null, so the choice rests on the need-query
        // flag: the server is asked unless -1 was stored today.
        String localCount = getAdWallCountsFromLocal(position);
        boolean requestTime = needQueryAdWallCounts(position);
        if (!(localCount != null && !requestTime)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("畅听广告墙", "请求接口数据判断次数：" + position);
            }
            // The position id sent is cfgId, or cfgId joined with the reply's config id for
            // VIDEOUNLOCKAND_GGQ.
            queryAdWallCounts(position, getAdWallCountPosition(position, cfgId, reply == null ? "" : reply.getString("param_ad_wall_cfg_id")), fetcher);

        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("畅听广告墙", "使用本地数据判断次数：" + position + " , user：" + PluginRely.getUserName() + " , data：" + localCount.toString());
            }
            // The cached string goes through the same fetcher, so cached and fresh data get the
            // same checks.
            fetcher.onSuccess(localCount);
        }
    }

    private static void queryAdWallCounts(String position, String positionId, IFetcher fetcher) {
        Map<String, String> param = new HashMap<>();
        param.put("usr", PluginRely.getUserName());
        param.put("positionId", positionId);
        // positionType is the numeric type from getAdWallTypeByPosition, sent as a string, so a
        // position it does not list is sent as "-1".
        param.put("positionType", String.valueOf(getAdWallTypeByPosition(position)));
        String queryURL = URL.appendURLParam(URL.URL_AD_WALL_QUERY_COUNTS + UrlBuilder.buildQuery(param, "usr"));

        LOG.I("畅听广告墙", "queryAdWallCounts url: " + queryURL + " \nparams: " + Util.getUrledParamStr(param));
        netPostUrlString(queryURL, param, fetcher);
    }

    /**
     * 通知回调成功
     *
     * @param reply
     */
    private static synchronized void notifyCallBackSuc(Bundle reply, Callback callback) {
        // Replies only when a callback was given; the reply passes through as it is.
        if (callback != null) {
            callback.onReply(reply);
        }
    }


    /**
     * @param position
     * @param cfgId
     * @return 原始广告位 , 兼容 广告墙 不同的弹窗
     */
    public static String getAdWallCountPosition(String position, String cfgId, String cfgid) {
        // Returns cfgId unless cfgid and position are both non-empty and position is
        // VIDEOUNLOCKAND_GGQ; in that case the two ids are joined by "_". Example: cfgId "12" with
        // cfgid "7" gives "12_7".
        if (TextUtils.isEmpty(cfgid)) {
            return cfgId;
        }
        if (TextUtils.isEmpty(position)) {
            return cfgId;
        }
        if ("VIDEOUNLOCKAND_GGQ".equals(position)) {
            return cfgId + "_" + cfgid;
        }
        return cfgId;
    }

    private static synchronized void notifyCallBackFail(Callback callback) {
        // Sends a fresh bundle holding only the not-showable flag.
        notifyCallBackFail(callback, null);
    }

    private static synchronized void notifyCallBackFail(Callback callback, Bundle reply) {

        // A null reply is replaced so the callback still receives the flag. A passed reply keeps
        // its other data and has the flag forced to false.
        if (reply == null) {
            reply = new Bundle();
        }
        reply.putBoolean("COMMAND_AD_WALL_IS_SHOW", false);

        if (callback != null) {
            callback.onReply(reply);
        }
    }


    public static void startAdWall(String position, Bundle bundle, Callback callback) {
        // Starts with no source.
        startAdWall(position, null, bundle, callback);
    }

    public static void startAdWall(String position, String source, Bundle bundle, Callback callback) {
        String roll_position = null;
        // A final position left in the bundle by queryAdWallCounts after a roll check becomes the
        // roll position; otherwise position plays both roles.
        if (bundle != null) {
            roll_position = bundle.getString("PARAM_AD_WALL_FINAL_POSITION");
        }
        if (roll_position != null) {// Roll屏广告墙
            startAdWall(position, roll_position, source, bundle, callback);
        } else {
            startAdWall(position, position, source, bundle, callback);
        }
    }

    public static void startAdWall(String position, String roll_position, String source, Bundle bundle, Callback callback) {
        // Only the three aggregation positions listed in isStartRollReward start the roll reward;
        // everything else starts the plain wall under position.
        if (isStartRollReward(roll_position)) {
            startRollReward(position, roll_position, source, bundle, callback);
        } else {
            startAdWallFinal(position, source, bundle, callback);
        }
    }

    public static boolean isStartRollReward(String roll_position) {
        // Exact, case-sensitive matches only; null gives false.
        if (TextUtils.equals(roll_position, "VIDEOGIFTBAG_PASTERAGGREGATION_GGQ") || TextUtils.equals(roll_position, "VIDEOSIGNNEW_PASTERAGGREGATION_GGQ") || TextUtils.equals(roll_position, "VIDEOGOLDTASK_PASTERAGGREGATION_GGQ")) {
            return true;
        }
        return false;
    }

    public static void startAdWallFinal(String position, String source, Bundle bundle, Callback callback) {
        // Throws on a null bundle, because the command and parameters are written into the
        // caller's own bundle. After the proxy transact, the need-query flag is set to 1 so the
        // next judge fetches counts from the server again. Without a proxy nothing happens.
        if (bundle == null) {
            throw new RuntimeException("启动广告墙 bundle 为 null！！！");
        }
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            bundle.putString("transact_command", "command_start_ad_wall");
            bundle.putString("wallType", String.valueOf(getAdWallTypeByPosition(position)));
            bundle.putString("position", position);
            bundle.putString("param_source", source);
            proxy.transact(bundle, callback);
            setNeedQueryAdWallCounts(position, true);
        }

    }


    public static void startRollReward(String position, String roll_position, String source, Bundle bundle, Callback callback) {
        // A null bundle is replaced with a new one. The roll position goes under the
        // final-position key, and wallType is derived from the original position.
        if (null == bundle) {
            bundle = new Bundle();
        }
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            bundle.putString("transact_command", "command_start_roll_reward");
            bundle.putString("wallType", String.valueOf(getAdWallTypeByPosition(position)));
            bundle.putString("position", position);
            bundle.putString("PARAM_AD_WALL_FINAL_POSITION", roll_position);
            bundle.putString("param_source", source);
            proxy.transact(bundle, callback);
        }
    }


    public static void preLoadRollReward(String position) {
        // Fire and forget: there is no callback, and nothing happens without a proxy.
        Bundle bundle = new Bundle();
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            bundle.putString("transact_command", "command_preload_roll_reward");
            bundle.putString("position", position);
            proxy.transact(bundle, null);
        }
    }

    public static void transactLoginResult(IAdView adView, boolean isSuccess) {
        if (adView == null) {
            return;
        }
        // A null view ends the call; otherwise only the login outcome is sent.
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_login_result");
        bundle.putBoolean("param_login_is_success", isSuccess);
        adView.transact(bundle, null);
    }

    /**
     * 通知支付结果
     */
    public static void transactPayResult(IAdView adView, String payType, boolean isSuccess, String failMessage, int payTypePosition) {
        // Sends the pay type, its position, the outcome and the failure message together in one
        // command; nothing is sent without a view.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_pay_result");
        bundle.putBoolean("param_pay_result", isSuccess);
        bundle.putString("param_pay_type", payType);
        bundle.putString("param_pay_fail_message", failMessage);
        bundle.putInt("param_pay_type_position", payTypePosition);
        adView.transact(bundle, null);
    }

    public static void agreePrivacy() {
        // Passes privacy consent on to the proxy; nothing is sent without one.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "agree_privacy");
            proxy.transact(bundle, null);
        }
    }

    public static void onTimeChanged(String occurType) {
        // System-triggered events pass only during the 00:00 minute of local time, while
        // user-triggered events always pass and any other type is dropped. Example: a system event
        // at 00:00:45 passes and one at 00:01 is dropped. The occurType itself is sent as the
        // command.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Date curr = calendar.getTime();

        boolean flag = false;

        if ("COMMAND_KT_OCCUR_BY_SYSTEM".equals(occurType)) {
            // 系统触发只在零点整处理
            if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
                flag = true;
            }
        } else if ("COMMAND_KT_OCCUR_BY_USER".equals(occurType)) {
            flag = true;
        }


        if (flag) {
            AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
            if (proxy != null) {
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", occurType);
                proxy.transact(bundle, null);
            }
        }
    }

    public static Bundle getReadPageAdBundle(boolean isFineBook, boolean isFreeBook, boolean isAsset, String bookId, String bookName, int currentPageChapterIndex, int currentPageIndex, int currentPageCount, int chapterEndShowStatus, int isNext, boolean isAutoScrolling, boolean enableVolumeKey, boolean isShowGuideUi, long readTime, long readTimeCurBook, boolean noAdChap, boolean sensorsPageChange, boolean nextChapIsArrivedChapLock, Long bookReadTotalTime, float isChapterPercentInBook, float chapterRetention, boolean isVolumeTurnPage, boolean isInListenReadMode, boolean isInTtsMode, boolean isInTtsPageHide) {

        // Int arguments equal to UNKNOWN_VALUE are left out, so the receiver sees those keys as
        // absent. chapterEndShowStatus and isNext become booleans through intToBoolean. Example:
        // isNext -100 adds no key, 0 adds false and 1 adds true.
        Bundle bundle = new Bundle();
        if (UNKNOWN_VALUE != currentPageChapterIndex) {
            bundle.putInt("chapter_index", currentPageChapterIndex);
        }
        if (UNKNOWN_VALUE != currentPageIndex) {
            bundle.putInt("page_index", currentPageIndex);
        }
        if (UNKNOWN_VALUE != chapterEndShowStatus) {
            bundle.putBoolean("param_is_last_page_in_chapter_key", intToBoolean(chapterEndShowStatus));
        }
        if (UNKNOWN_VALUE != isNext) {
            bundle.putBoolean("param_is_next", intToBoolean(isNext));
        }
        if (UNKNOWN_VALUE != currentPageCount) {
            bundle.putInt("param_page_count", currentPageCount);
        }

        bundle.putBoolean("is_finebook", isFineBook);
        bundle.putBoolean("is_freebook", isFreeBook);
        bundle.putBoolean("is_asset", isAsset);
        bundle.putString("book_id", bookId);
        bundle.putString("book_name", bookName);
        bundle.putBoolean("is_auto_scrolling", isAutoScrolling);
        bundle.putBoolean("param_enable_volume_key", enableVolumeKey);
        bundle.putBoolean("is_show_guide_ui", isShowGuideUi);
        bundle.putLong("read_time", readTime);
        bundle.putLong("read_time_cur_book", readTimeCurBook);
        bundle.putBoolean("noAdChap", noAdChap);
        bundle.putBoolean("sensors_page_change", sensorsPageChange);
        bundle.putBoolean("next_chap_is_arrived_chap_lock", nextChapIsArrivedChapLock);

        // bookReadTotalTime must not be null, because putLong unboxes the Long.
        bundle.putLong("PARAM_BOOK_READ_TOTAL_TIME", bookReadTotalTime);
        bundle.putFloat("param_is_chapter_percent_in_book", isChapterPercentInBook);
        bundle.putFloat("param_chapter_retention", chapterRetention);
        bundle.putBoolean("param_is_volume_turn_page", isVolumeTurnPage);
        bundle.putBoolean("is_in_listen_read_mode", isInListenReadMode);
        bundle.putBoolean("is_in_tts_mode", isInTtsMode);
        bundle.putBoolean("is_in_tts_page_hide", isInTtsPageHide);
        return bundle;
    }

    /**
     * 通知阅读页翻页
     */
    public static void noticeAdPageChanged(IAdView adView, boolean isNext, int newChapter, int newPage, int oldChapter, int oldPage, int pageCount, Boolean isHtmlFeePageCur, String chapterName, Bundle bundle, JNIAdItem[] jniAdItems) {
        if (adView == null) {
            return;
        }
        // Unlike the read-page helpers above, a caller's bundle is written into directly, not
        // copied.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Each JNI ad item becomes "adId_adDataSourceType" in a string array, in item order; a
        // null or empty array adds no key.
        if (!Util.isEmpty(jniAdItems)) {
            String[] jni = new String[jniAdItems.length];
            for (int i = 0; i < jniAdItems.length; i++) {
                JNIAdItem item = jniAdItems[i];
                jni[i] = item.adId + "_" + item.adDataSourceType;
            }
            bundle.putStringArray("param_jni_info", jni);
        }
        bundle.putString("transact_command", "notice_read_page_changed");
        bundle.putBoolean("param_is_next", isNext);
        bundle.putInt("param_new_chapter", newChapter);
        bundle.putInt("param_new_page", newPage);
        bundle.putInt("param_old_chapter", oldChapter);
        bundle.putInt("param_old_page", oldPage);
        bundle.putInt("param_page_count", pageCount);
        bundle.putString("chapter_name", chapterName);
        // isHtmlFeePageCur must not be null, because putBoolean unboxes it.
        bundle.putBoolean("param_ishtmlfeepagecur", isHtmlFeePageCur);


        adView.transact(bundle, null);
    }

    public static void noticeAdPageChanged(IAdView adView, boolean isNext, int newChapter, int newPage, int oldChapter, int oldPage) {
        // Defaults: page count 0, fee page false, empty chapter name, no extra bundle and no JNI
        // items.
        noticeAdPageChanged(adView, isNext, newChapter, newPage, oldChapter, oldPage, 0);
    }

    public static void noticeAdPageChanged(IAdView adView, boolean isNext, int newChapter, int newPage, int oldChapter, int oldPage, int pageCount) {
        noticeAdPageChanged(adView, isNext, newChapter, newPage, oldChapter, oldPage, pageCount, Boolean.FALSE, "", null, null);
    }

    public static void noticeAdPageChangedWithAssetStatus(IAdView adView, boolean isNext, int newChapter, int newPage, int oldChapter, int oldPage, boolean isAsset) {
        if (adView == null) {
            return;
        }
        // Same page-change command with an asset flag, but without page count, chapter name or JNI
        // items.
        Bundle bundle = new Bundle();

        bundle.putString("transact_command", "notice_read_page_changed");
        bundle.putBoolean("param_is_next", isNext);
        bundle.putInt("param_new_chapter", newChapter);
        bundle.putInt("param_new_page", newPage);
        bundle.putInt("param_old_chapter", oldChapter);
        bundle.putInt("param_old_page", oldPage);
        bundle.putBoolean("is_asset", isAsset);
        adView.transact(bundle, null);
    }

    /**
     * 主题修改
     *
     * @param adView
     * @param themeName 主题名称
     * @param config    配置项
     * @param delBgImg  是否不使用背景图
     */
    public static void onThemeChangeAd(IAdView adView, String themeName, RenderConfig config, boolean delBgImg) {
        // Nothing is sent without a view or a config. user_bg_img is true only when the config
        // uses its background image and delBgImg is false. The night flag is read from the global
        // config at the time of sending.
        if (adView == null || config == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "theme_change");
        bundle.putString("theme_name", themeName);
        bundle.putInt("back_color", config.getBgColor());
        bundle.putInt("fontColor", config.getFontColor());
        bundle.putString("bg_img", config.getBgImgPath());
        bundle.putBoolean("user_bg_img", !delBgImg && config.isUseBgImgPath2());


        bundle.putBoolean("enableNight", ConfigMgr.getInstance().getGeneralConfig().mEnableNight);

        adView.transact(bundle, null);
    }

    /**
     * 广告web页
     */
    public static void onWebInit(IAdView adView, Bundle bundle) {
        if (adView == null) {
            return;
        }
        // The caller's bundle is copied before the page-init command is added.
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
        }
        bundle.putString("transact_command", "on_page_init");
        adView.transact(bundle, null);
    }

    public static void onWebResume(IAdView adView, Bundle bundle) {
        if (adView == null) {
            return;
        }
        // Copied, as in onWebInit, so the caller's bundle is left unchanged.
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
        }
        bundle.putString("transact_command", "on_page_resume");
        adView.transact(bundle, null);
    }

    public static void onWebPause(IAdView adView, Bundle bundle) {
        if (adView == null) {
            return;
        }
        // Copied first; only the command key differs from the other web lifecycle helpers.
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
        }
        bundle.putString("transact_command", "on_page_pause");
        adView.transact(bundle, null);
    }

    public static void onWebDestroyPoll(IAdView adView, Bundle bundle) {
        if (adView == null) {
            return;
        }
        // Copied first, then tagged with the destroy-poll command.
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
        }
        bundle.putString("transact_command", "on_page_destroy_poll");
        adView.transact(bundle, null);
    }


    public static void onWebLastReward(IAdView adView, Bundle bundle) {
        if (adView == null) {
            return;
        }
        // Copied first, then tagged with the last-reward command.
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
        }
        bundle.putString("transact_command", "on_page_last_reward");
        adView.transact(bundle, null);
    }

    public static AdProxy getAdProxy() {
        // Creates the shared proxy on first use. If the factory returns null, a plain AdProxy
        // instance is stored instead, so this method never returns null and later calls reuse the
        // same object.
        if (mAdProxy == null) {
            mAdProxy = ProxyFactory.createProxy(AdProxy.class);
            if (mAdProxy == null) {
                mAdProxy = new AdProxy();
            }
        }
        return mAdProxy;
    }

    public static String getAdStrategy(AdProxy adProxy, String position) {
        // Gives an empty string when the proxy is missing or the position is empty.
        return adProxy != null && !TextUtils.isEmpty(position) ? adProxy.getAdStrategy(position) : "";
    }

    public static String getAdTactic(AdProxy adProxy, String position) {
        // Same guard as getAdStrategy, for the tactic string.
        return adProxy != null && !TextUtils.isEmpty(position) ? adProxy.getAdTactic(position) : "";
    }

    public static boolean isShowAd(AdProxy adProxy, String position) {
        // Wraps the position in a bundle for the bundle overload.
        Bundle mBundle = new Bundle();
        mBundle.putString("position_id", position);
        return isShowAd(adProxy, mBundle);
    }

    public static boolean isShowAd(AdProxy adProxy, Bundle bundle) {
        // A null proxy returns false. A bundle with no position id returns true without asking the
        // proxy, so a missing id does not block the ad.
        if (adProxy == null) {
            return false;
        }
        String positionId = bundle == null ? null : bundle.getString("position_id");
        if (!TextUtils.isEmpty(positionId)) {
            return adProxy.isShowAd(bundle);
        }
        return true;
    }

    public static boolean isShowAd(IAdView adView, Bundle bundle) {
        if (adView == null) {
            return false;
        }
        // The command is written into the caller's bundle directly, and the local variable is then
        // replaced by the reply; with no reply the result is false.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("transact_command", "is_show_ad");
        bundle = adView.transact(bundle, null);
        if (bundle != null) {
            return bundle.getBoolean("param_is_show_ad");
        }
        return false;
    }

    public static boolean isShowPageAd(AdProxy adProxy, String position, int chapterIndex, long readTime) {
        // Same as isShowAd(AdProxy, Bundle) with chapter index and read time also in the bundle.
        Bundle mBundle = new Bundle();
        mBundle.putString("position_id", position);
        mBundle.putInt("chapter_index", chapterIndex);
        mBundle.putLong("read_time", readTime);
        return isShowAd(adProxy, mBundle);
    }

    /**
     * 新书保护期内是否展示广告
     */
    public static boolean isShowAdByNewBookProtect(AdProxy adProxy, String position, Integer bookId) {
        // Defaults to true when there is no proxy, no position or no reply. The book's total read
        // time comes from ReadTaskManager.
        if (adProxy == null || TextUtils.isEmpty(position)) {
            return true;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "COMMAND_IS_SHOW_AD_BY_NEW_BOOK_PROTECT");
        bundle.putString("position_id", position);
        bundle.putLong("PARAM_BOOK_READ_TOTAL_TIME", ReadTaskManager.getInstance().getBookReadTotalTime(bookId));
        bundle = adProxy.transact(bundle, null);
        if (bundle != null) {
            return bundle.getBoolean("PARAM_IS_SHOW_AD_BY_NEW_BOOK_PROTECT");
        }
        return true;
    }

    public static boolean isShowAdPageByFinalPage(AdProxy adProxy) {
        if (adProxy == null) {
            return true;
        }
        // Reads finalPage from the PAGES tactic JSON. 0 or a missing key gives false; an empty or
        // invalid tactic string throws and gives true.
        String adTactic = getAdTactic(adProxy, "PAGES");
        try {
            return new JSONObject(adTactic).optInt("finalPage") != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }


    public static boolean isShowInterstitialAd(AdProxy adProxy, Bundle bundle) {
        // false when either argument is null; otherwise the position-id rules of isShowAd apply.
        if (adProxy != null && bundle != null) {
            return isShowAd(adProxy, bundle);
        }

        return false;
    }

    public static boolean isShowInterstitialAd() {
        // Uses its own command and reply key; false with no proxy or no reply.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "Interstitial_SHOW");
        bundle = proxy.transact(bundle, null);
        if (bundle == null) {
            return false;
        }
        return bundle.getBoolean("Interstitial_SHOW", false);
    }


    public static boolean isShowScreenPopAd(AdProxy adProxy, Bundle bundle) {
        // Same guard and rules as isShowInterstitialAd(AdProxy, Bundle).
        if (adProxy != null && bundle != null) {
            return isShowAd(adProxy, bundle);
        }

        return false;
    }

    /**
     * 展示全局弹窗
     *
     * @param adView
     * @param activity
     */
    public static void showGlobalAdDialogAd(IAdView adView, Activity activity, int rewardCount, String taskName,
                                            GlobalDialogAdListener globalDialogAdListener) {
        // Delegates with an empty title text.
        showGlobalAdDialogAd(adView, activity, rewardCount, "", taskName, globalDialogAdListener);
    }

    /**
     * 展示全局弹窗
     *
     * @param adView
     * @param activity
     */
    public static void showGlobalAdDialogAd(IAdView adView, Activity activity, int rewardCount, String rewardText, String taskName,
                                            GlobalDialogAdListener globalDialogAdListener) {
        AdProxy proxy;
        // When no view is given, one is made for VIDEOGIFTBAG from the shared proxy. The extras
        // are set first, then the listener command is registered, and loadAd is called last, so
        // the listener is in place before loading starts.
        if (adView == null) {
            proxy = getAdProxy();
            if (proxy == null) {
                LOG.I("ad_GlobalAdDialog", "未获取到adProxy");
                return;
            }
            adView = mAdProxy.getAdView(activity, null, "VIDEOGIFTBAG");
            if (adView == null) {
                LOG.I("ad_GlobalAdDialog", "未获取到adView");
                return;
            }
        }
        LOG.I("ad_GlobalAdDialog", "showGlobalAd");
        Bundle bundle = new Bundle();
        bundle.putInt("param_reward_count", rewardCount);
        bundle.putString("param_task_name", taskName);
        bundle.putString("param_customer_first_title", rewardText);
        adView.setExtras(bundle);
        // The lambda needs an effectively final copy, since adView is reassigned above.
        IAdView finalAdView = adView;
        bundle = new Bundle();
        bundle.putString("transact_command", "command_dialog_listener");
        // The reply's command picks the event: dialog-show calls onShow, dismiss calls onDismiss,
        // and anything else is only logged.
        adView.transact(bundle, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... args) {
                if (bundle == null) {
                    LOG.I("ad_GlobalAdDialog", "未获取到reply");
                    return;
                }
                String command = bundle.getString("transact_command");
                LOG.I("ad_GlobalAdDialog", "command:" + command);
                if (TextUtils.equals(command, "command_dialog_show")) {
                    if (globalDialogAdListener != null) {
                        globalDialogAdListener.onShow(finalAdView);
                    }
                } else if (TextUtils.equals(command, "command_dialog_dismiss")) {
                    if (globalDialogAdListener != null) {
                        globalDialogAdListener.onDismiss(finalAdView);
                    }
                }
            }
        });
        adView.loadAd();
    }


    public static void isCanShowGlobalDialogAd(Activity activity, GlobalDialogAdJudgeListener globalDialogAdJudgeListener) {
        // Every path reports through the listener when one is given. The view is false-reported
        // and passed as null before it exists; once it exists it is passed back with each
        // decision.
        AdProxy proxy = getAdProxy();
        if (proxy == null) {
            LOG.I("ad_GlobalAdDialog", "未获取到adProxy");
            if (globalDialogAdJudgeListener != null) {
                globalDialogAdJudgeListener.judgeCanShow(false, null);
            }
            return;
        }
        IAdView adView = mAdProxy.getAdView(activity, null, "VIDEOGIFTBAG");
        if (adView == null) {
            LOG.I("ad_GlobalAdDialog", "未获取到adView");
            if (globalDialogAdJudgeListener != null) {
                globalDialogAdJudgeListener.judgeCanShow(false, null);
            }
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "is_show_ad");
        IAdView finalAdView = adView;
        adView.transact(bundle, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... args) {
                if (bundle == null) {
                    LOG.I("ad_GlobalAdDialog", "未获取到reply");
                    if (globalDialogAdJudgeListener != null) {
                        globalDialogAdJudgeListener.judgeCanShow(false, finalAdView);
                    }
                    return;
                }
                // A missing flag reads as false.
                Boolean isShowAd = bundle.getBoolean("param_is_show_ad");
                LOG.I("ad_GlobalAdDialog", "isShowAd:" + isShowAd
                                + ",reason:" + bundle.getString("param_not_show_ad_reason", ""));
                if (isShowAd) {
                    if (globalDialogAdJudgeListener != null) {
                        globalDialogAdJudgeListener.judgeCanShow(true, finalAdView);
                    }
                } else {
                    if (globalDialogAdJudgeListener != null) {
                        globalDialogAdJudgeListener.judgeCanShow(false, finalAdView);
                    }
                    return;
                }
            }
        });
    }

    public static boolean isChapterRecBook(IAdView adView, Integer bookId) {
        boolean result = false;
        // The non-short-circuit & evaluates both null checks. With either argument null, or no
        // reply, the result stays false.
        if ((adView != null) & (bookId != null)) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_is_chapter_rec_book");
            bundle.putInt("book_id", bookId);
            bundle = adView.transact(bundle, null);
            if (bundle != null) {
                result = bundle.getBoolean("param_is_video_ad");
            }
        }
        return result;
    }

    public static void initAdSdk() {
        // Runs on the UI thread. getClass() inside the Runnable names the anonymous class, and
        // that name is passed as the caller tag.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LOG.D("sdk_switch_hycoon", "【sdk开关】主工程收到广告插件命令 策略已经更新，开始初始化广告sdk");
                APP.initDJAdSDK(getClass().getName());
            }
        });
    }

    public static void initAdSdkInPlugin(String from) {
        // Asks the plugin to start its own SDK setup, tagged with the caller's source.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "init_ad_sdk_in_plugin");
            bundle.putString("ad_sdk_from", from);
            proxy.transact(bundle, null);
        }
    }


    public static void initAdSdkInPluginDelay() {
        // Delayed variant of the plugin SDK setup; there are no parameters.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "init_ad_sdk_in_plugin_delay");
            proxy.transact(bundle, null);
        }
    }

    public static void watchVideoAlDp(String position, String videoTacticPos, Callback callback) {
        // position fills both video-position keys, and videoTacticPos is sent as the source.
        // Without a proxy nothing is sent and the callback is never called.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        final Bundle bundle = new Bundle();
        if (proxy != null) {
            bundle.putString("transact_command", "command_watch_video_al_dp");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", position);// 策略的位置
            bundle.putString("param_source", videoTacticPos);
            proxy.transact(bundle, callback);
        }
    }


    public static void loadAd(String position, Callback callback) {
        // position fills all three keys. Without a proxy the callback is never called.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        final Bundle bundle = new Bundle();
        if (proxy != null) {
            bundle.putString("transact_command", "command_load_ad_by_position");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", position);// 策略的位置
            bundle.putString("param_source", position);

            proxy.transact(bundle, callback);
        }
    }

    public static void loadAd(IAdView adView, int chapterIndex, int pageIndex, boolean isLastPage, boolean isNext, String bookId, String bookName) {
        // Page context reaches the view through setExtras rather than a transact command, and
        // loadAd follows.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("chapter_index", chapterIndex);
        bundle.putInt("page_index", pageIndex);
        bundle.putBoolean("is_chapter_last_page", isLastPage);
        bundle.putBoolean("is_next_flip", isNext);
        bundle.putString("book_id", bookId);
        bundle.putString("book_name", bookName);
        adView.setExtras(bundle);
        adView.loadAd();
    }

    public static void loadAdForce(IAdView adView) {
        // Forces a load by command instead of calling loadAd.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_load_ad_force");
        adView.transact(bundle, null);
    }

    public static boolean isPlayUnlockTimeVideo() {
        // Delegates to the daily free-duration grant check.
        return TtsFreeDurationManager.getInstance().isDailyGiveAvailable();
    }

    public static void setLifecycle(IAdView adView, String type) {
        // Uses a fresh bundle.
        AdUtil.setLifecycle(adView, null, type);
    }

    /**
     * 处理生命周期
     *
     * @param type   lifecycycle
     */
    public static void setLifecycle(IAdView adView, Bundle bundle, String type) {
        // The caller's bundle is written into directly, and the lifecycle type goes under its own
        // key.
        if (adView == null) {
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("transact_command", "Lifecycle");
        bundle.putString("Lifecycle", type);
        adView.transact(bundle, null);
    }

    public static void isPatchPageCur(IAdView adView, boolean isPatchPage) {
        // Tells the view whether the current page is a patch page.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "is_patch_page");
        bundle.putBoolean("param_is_patch_page", isPatchPage);
        adView.transact(bundle, null);
    }

    /**
     * 设置章末推荐书籍配置
     */
    public static void setChapterEndRecBookConfig(IAdView adView, String position, String jsonStr) {
        // Passes the raw JSON config string on to the view for the given position.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_set_chapter_end_rec_book_config");
        bundle.putString("position_id", position);
        bundle.putString("chapter_end_rec_book_config", jsonStr);
        adView.transact(bundle, null);
    }

    public static boolean isLockPage(IAdView adView, Bundle bundle) {
        // false when there is no view, no reply or no flag in the reply.
        boolean ret = false;
        if (adView == null) {
            return ret;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("transact_command", "command_is_lock_page");
        bundle = adView.transact(bundle, null);
        if (bundle != null) {
            ret = bundle.getBoolean("param_is_lock_page", false);
        }
        return ret;
    }

    /**
     * @return 包含锁章状态
     */
    public static Bundle isLockPageBundle(IAdView adView, Bundle bundle) {
        // Returns the whole reply, so callers can read more than the lock flag; null with no view.
        Bundle ret = null;
        if (adView == null) {
            return ret;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("transact_command", "command_is_lock_page");
        ret = adView.transact(bundle, null);

        return ret;
    }

    public static void resetChangePageCount(IAdView adView, String position) {
        // Resets the view's page-change counter for the given position.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_reset_change_page_count");
        bundle.putString("position_id", position);
        adView.transact(bundle, null);
    }

    public static boolean isInNoAdTime() {
        // no_ad_time holds an end time in epoch milliseconds, and the no-ad period includes that
        // end instant.
        return SPHelperTemp.getInstance().getLong("no_ad_time", 0) >= System.currentTimeMillis();
    }

    /**
     * The no-ad time left, in milliseconds: from now to the stored end time, 0 when none is left.
     */
    public static long lastNoAdTime() {
        // Example: end 10,000 with now 7,500 gives 2,500, and now 12,000 gives 0.
        return Math.max(0L, SPHelperTemp.getInstance().getLong("no_ad_time", 0) - System.currentTimeMillis());
    }

    public static void setNoAdTime(AdProxy proxy, int time) {
        // proxy must not be null here. The time is only sent as a command; nothing is written
        // locally.
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "set_no_ad_time");
        bundle.putInt("no_ad_time", time);
        proxy.transact(bundle, null);
    }

    public static void initCYSDK(AdProxy proxy) {
        // Nothing is sent without a proxy.
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "init_cy_sdk");
            proxy.transact(bundle, null);
        }
    }

    public static void initAdRes(AdProxy proxy) {
        // Nothing is sent without a proxy.
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "init_ad_imgs");
            proxy.transact(bundle, null);
        }
    }

    public static void requestTactic(AdProxy proxy, boolean isCheckDuration) {
        // Passes on whether the duration should be checked when the tactic is requested.
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "request_tactic");
            bundle.putBoolean("param_is_check_duration", isCheckDuration);
            proxy.transact(bundle, null);
        }
    }


    public static boolean isPreventAd() {
        // false when there is no proxy, no reply or no flag.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_is_prevent_ad");
            bundle = proxy.transact(bundle, null);
            if (bundle != null) {
                return bundle.getBoolean("param_is_prevent_ad", false);
            }
        }
        return false;
    }

    public static void setCallBack(IAdView adView, Callback callback) {
        // The callback is handed to transact itself rather than placed in the bundle.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_set_callback");
        adView.transact(bundle, callback);
    }

    public static void setVideoCallback(IAdView adView, Callback callback) {
        // Same pattern as setCallBack, with the video-callback command.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "set_video_callback");
        adView.transact(bundle, callback);
    }

    public static void setForceTransferEvent(IAdView adView, boolean isTransfer) {
        // Sends the transfer flag to the view.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "set_force_transfer_event");
        bundle.putBoolean("param_transfer_event", isTransfer);
        adView.transact(bundle, null);
    }

    public static void onNetConnectivityChange(int netType) {
        // A net type of -1 is ignored; every other type is sent to the proxy.
        if (netType != -1) {
            AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
            if (proxy != null) {
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", "net_connectivity_change");
                bundle.putInt("net_type", netType);
                proxy.transact(bundle, null);
            }
        }
    }

    public static boolean isUIThread() {
        // Compares the current thread with the main looper's thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static String getAdWallFragmentScreenName() {
        // Empty string when there is no proxy, no reply or no name.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_AD_WALL_GET_AD_WALL_FRAGMENT_NAME");
            bundle = proxy.transact(bundle, null);
            if (bundle != null) {
                return bundle.getString("COMMAND_AD_WALL_GET_AD_WALL_FRAGMENT_NAME", "");
            }
        }
        return "";
    }

    public static void onListenReadModelChange(IAdView iadView, boolean isInListenReadMode) {
        if (iadView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_update_listen_read_mode");
        bundle.putBoolean("is_in_listen_read_mode", isInListenReadMode);
        // The TTS page counts as hidden when TTSPlayerFragment.sPlayerFragment holds no instance.
        bundle.putBoolean("is_in_tts_page_hide", (TTSPlayerFragment.sPlayerFragment == null));
        iadView.transact(bundle, null);
    }

    public static boolean isListenReadDialogShow() {
        // getAdProxy always returns a proxy; false when there is no reply or no flag.
        AdProxy adProxy = getAdProxy();
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_read_listen_dialog_show");
            bundle = adProxy.transact(bundle, null);
            if (bundle != null) {
                return bundle.getBoolean("param_is_listen_read_dialog_show", false);
            }
        }
        return false;
    }

    /**
     * 创建摇钱树激励广告
     */
    public static void createWelfareMoneyTreeAd(String positionId, int pLevelId, int levelId, Callback callback) {
        // Sends the position and both level ids. Without a proxy, nothing is sent and the callback
        // is never called.
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "create_welfare_money_tree_ad");
            bundle.putString("position_id", positionId);
            bundle.putInt("parentLevelId", pLevelId);
            bundle.putInt("levelId", levelId);
            adProxy.transact(bundle, callback);
        }
    }

    public static void setChapterEndAddChapterRecBook(boolean isFlipOnChapterRecBook) {
        // Only stores the flag; nothing else reacts to it here.
        isNextFlipOnChapterRecBook = isFlipOnChapterRecBook;
    }

    public static boolean isChapterEndAddChapterRecBook() {
        return isNextFlipOnChapterRecBook;
    }

    /**
     * 取消提醒，result 为天数
     */
    public static void cancelPropellerReminder(int result) {


        // result is sent as the number of days to skip the reminder; nothing happens without a
        // proxy.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_CANCEL_PROPELLER_REMINDER");

            bundle.putInt("param_cancel_propeller_reminder_days", result);

            proxy.transact(bundle, null);
        }

    }

    public static void onShortVideoFragmentLifeCircle(String flag) {
        // Passes the short-video lifecycle stage on to the shared proxy.
        AdProxy adProxy = getAdProxy();
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_on_short_video_life_circle");
            bundle.putString("param_on_short_video_life_circle", flag);
            adProxy.transact(bundle, null);
        }
    }

    public static boolean checkAdIsShow(IAdView adView) {
        // Uses CHECK_AD_IS_SHOW but reads the same show flag as is_show_ad.
        if (adView == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "CHECK_AD_IS_SHOW");
        bundle = adView.transact(bundle, null);
        if (bundle != null) {
            return bundle.getBoolean("param_is_show_ad");
        }
        return false;
    }

    public static boolean isShowing(IAdView adView) {
        // Reads a separate "currently showing" flag from its own reply key.
        if (adView == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "IS_SHOWING_AD");
        bundle = adView.transact(bundle, null);
        if (bundle != null) {
            return bundle.getBoolean("PARAM_IS_SHOWING_AD");
        }
        return false;
    }

    public static boolean isVideoAd(IAdView adView, int adItemId, int showViewId) {
        // Identifies the ad item by its JNI id and show-view id; false with no view or no reply.
        if (adView == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_is_video_ad");
        bundle.putInt("param_jni_ad_item_id", adItemId);
        bundle.putInt("param_jni_ad_item_show_view_id", showViewId);
        bundle = adView.transact(bundle, null);
        if (bundle != null) {
            return bundle.getBoolean("param_is_video_ad");
        }
        return false;
    }

    public static boolean drawVideoBitmap(Canvas canvas, IAdView adView, int adItemId, int showViewId) {
        // Draws through drawVideoBitmap directly rather than by transact; false when the canvas or
        // the view is missing.
        if (canvas == null || adView == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("param_jni_ad_item_id", adItemId);
        bundle.putInt("param_jni_ad_item_show_view_id", showViewId);
        return adView.drawVideoBitmap(canvas, bundle);
    }

    public static boolean onBookAddedShelf(IAdView adView, int bookId, boolean isSuccess) {
        // Returns the success flag as the reply echoes it back, or false with no reply.
        if (adView == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_on_book_add_shelf");
        bundle.putInt("book_id", bookId);
        bundle.putBoolean("param_is_success", isSuccess);
        bundle = adView.transact(bundle, null);
        if (bundle != null) {
            return bundle.getBoolean("param_is_success");
        }
        return false;
    }

    public static void jNIAdItemDestroy(IAdView adView, Bundle bundle) {
        if (adView == null) {
            return;
        }
        // The caller's bundle is copied before the destroy command is added.
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
        }
        bundle.putString("transact_command", "command_jni_ad_item_destroy");
        adView.transact(bundle, null);
    }

    public static int getJNIAdItemId(Bundle bundle) {
        // Returns UNKNOWN_VALUE when the bundle or the key is missing.
        if (bundle == null) {
            return UNKNOWN_VALUE;
        }
        return bundle.getInt("param_jni_ad_item_id", UNKNOWN_VALUE);
    }

    public static int[] getJNIAdItemIdArray(Bundle bundle) {
        // null when the bundle or the array is missing.
        if (bundle == null) {
            return null;
        }
        return bundle.getIntArray("param_jni_ad_item_id_array");
    }

    public static int[] getJNIAdItemAdViewIdArray(Bundle bundle) {
        // null when the bundle or the array is missing.
        if (bundle == null) {
            return null;
        }
        return bundle.getIntArray("param_jni_ad_item_ad_view_id_array");
    }

    public static void onDestroyActivityBookBrowser(AdProxy proxy, int hashCode) {
        // The activity is identified by its hash code.
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_destroy_activity_book_browser");
            bundle.putInt("param_activity_book_browser_hashcode", hashCode);
            proxy.transact(bundle, null);
        }
    }

    public static void readEndShowStatusChange(IAdView adView, int old, int newShowStatus) {
        // Sends the old and new read-end status together.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_on_read_end_show_status_change");
        bundle.putInt("param_read_end_show_status_old", old);
        bundle.putInt("param_read_end_show_status_new", newShowStatus);
        adView.transact(bundle, null);
    }

    /**
     * 堆栈中包含指定广告SDK的 ActivityNotFoundException 重新抛出
     */
    public static void throwActivityNotFoundException(Throwable e) throws Throwable {
        // Rethrows e only when it is an ActivityNotFoundException with a non-empty stack trace in
        // which some frame's class name contains one of the fixed package prefixes. Otherwise the
        // method returns normally without throwing.
        StackTraceElement[] stackTrace = e.getStackTrace();
        if (!Util.isEmpty(stackTrace) && e instanceof ActivityNotFoundException) {
            for (StackTraceElement element : stackTrace) {
                String className = element.getClassName();
                if (className.contains("com.umeng") || className.contains("com.anythink") || className.contains("com.tapsdk") || className.contains("com.miui") || className.contains("com.galtedor.adsdk") || className.contains("com.evvolin.ssp")) {
                    throw e;
                }
            }
        }
    }

    public static HashMap<String, String> getOperateFloatMapParams() {
        // Delegates to the shared proxy from getAdProxy.
        if (AdUtil.getAdProxy() == null) {
            return null;
        }
        return AdUtil.getAdProxy().getOperateFloatMapParams();
    }

    /**
     * 设置不加载广告的原因
     *
     * @param position 广告位ID
     */
    public static void setNoLoadAdReason(AdProxy adProxy, String position, int keep) {
        // Nothing is sent without a proxy; keep is sent as the reason code for the position.
        if (adProxy == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_set_no_load_ad_reason");
        bundle.putString("position_id", position);
        bundle.putInt("param_no_load_ad_reason", keep);
        adProxy.transact(bundle, null);
    }

    public static boolean forbidResumeTTS() {
        // True when the daily free grant is still available. Otherwise it is true when tryUnlock
        // fails, and because || short-circuits, tryUnlock runs only when no grant is available.
        return isPlayUnlockTimeVideo() || !TtsFreeDurationManager.getInstance().tryUnlock();
    }

    public static void setOaid(String oaid) {
        // Passes the identifier on to the ad plugin; nothing happens without a proxy.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "ad_plugin_set_oaid");
            bundle.putString("param_oaid", oaid);
            proxy.transact(bundle, null);
        }
    }

    public static void onPageHide(IAdView adView, Bundle bundle) {
        if (adView == null) {
            return;
        }
        // The caller's bundle is copied before the hide command is added.
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
        }
        bundle.putString("transact_command", "on_page_hide");
        adView.transact(bundle, null);
    }

    public static void registerAdViewForInteraction(IAdView adView, Bundle bundle) {
        if (adView == null) {
            return;
        }
        // The caller's bundle is copied before the interaction command is added.
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
        }
        bundle.putString("transact_command", "register_view_for_interaction");
        adView.transact(bundle, null);
    }

    public static void setBDRequestParam(IAdView adView, BdRequestParam bdRequestParam) {
        // Nothing is sent when either argument is null. The seven request fields become string
        // keys.
        if (bdRequestParam == null) {
            return;
        }
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "set_bd_request_param");
        bundle.putString("param_bd_param_sex", bdRequestParam.getSex());
        bundle.putString("param_bd_param_fav_book", bdRequestParam.getFavBook());
        bundle.putString("param_bd_param_fav_book_NAME", bdRequestParam.getFavBookName());
        bundle.putString("param_bd_param_page_title", bdRequestParam.getPageTitle());
        bundle.putString("param_bd_param_page_content_id", bdRequestParam.getPageContentId());
        bundle.putString("param_bd_param_page_content_category", bdRequestParam.getPageContentCategory());
        bundle.putString("param_bd_param_page_content_label", bdRequestParam.getPageContentLabel());

        adView.transact(bundle, null);
    }

    /**
     * Receives the can-show decision from isCanShowGlobalDialogAd; adView is null when no view
     * could be obtained.
     */
    public interface GlobalDialogAdJudgeListener {
        void judgeCanShow(boolean canShow, IAdView adView);
    }

    /**
     * Gets the dialog show and dismiss events from showGlobalAdDialogAd, each with the view that
     * handled the dialog.
     */
    public interface GlobalDialogAdListener {

        void onShow(IAdView iadView);

        void onDismiss(IAdView iadView);
    }


    public static void setPageResume(IAdView adView, boolean isResume) {
        // Tells the view whether its page is resumed.
        if (adView == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "set_page_resume");
        bundle.putBoolean("param_is_resume", isResume);
        adView.transact(bundle, null);
    }

    public static Bundle getPageParkTime(IAdView adView) {
        // Returns the raw reply, or null with no view.
        if (adView == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_get_page_park_time");

        return adView.transact(bundle, null);
    }

    public static void addTestTools() {
        // Asks the proxy to add its test tools; nothing happens without a proxy.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_add_test_tools");
        proxy.transact(bundle, null);
    }

    /**
     * 调试包中通过反射打开聚合测试工具
     */
    public static void openIntegrateTestTools(Context context) {
        // Runs only in debuggable builds. The test tool class is looked up by name through
        // reflection, so a build without it only logs the error.
        if (!PluginRely.isDebuggable()) {
            return;
        }
        try {
            Util.getMethod(Class.forName("com.bytedance.mtesttools.api.TTMediationTestTool"), "launchTestTools",
                    Context.class, Class.forName("com.bytedance.mtesttools.api.TTMediationTestTool$ImageCallBack"))
                    .invoke(null, context, null);
        } catch (Throwable e) {
            LOG.E("openIntegrateTestTools", Log.getStackTraceString(new Throwable(e)));
        }
    }

    /**
     * 开始加载插屏广告
     *
     * @param position
     */
    public static void showInterstitialAd(AdProxy adProxy, String position) {
        // Needs a proxy and a current activity. The view for position is made on that activity and
        // told to load.
        if (adProxy == null) {
            return;
        }
        Activity mActivity = APP.getCurrActivity();
        if (mActivity == null)
            return;
        IAdView mAdView = adProxy.getAdView(mActivity, position);
        if (mAdView != null) {
            mAdView.loadAd();
        }
    }

    public static void showScreenPopAd(AdProxy adProxy, String position) {
        if (adProxy == null) {
            return;
        }
        // Skips when there is no current activity or it is finishing.
        Activity mActivity = APP.getCurrActivity();
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        IAdView mAdView = adProxy.getAdView(mActivity, position);
        if (mAdView != null) {
            mAdView.loadAd();
        }
    }

    public static boolean isLoadAd(IAdView iAdView, int chapterIndex, int pageIndex, boolean isLastPage, boolean isNext, String bookId) {
        boolean ret = false;
        // Asks is_load_ad for the PAGES position with the page context; false with no view or no
        // reply.
        if (iAdView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "is_load_ad");
            bundle.putString("position_id", "PAGES");
            bundle.putInt("chapter_index", chapterIndex);
            bundle.putInt("page_index", pageIndex);
            bundle.putBoolean("is_chapter_last_page", isLastPage);
            bundle.putBoolean("is_next_flip", isNext);
            bundle.putString("book_id", bookId);
            bundle = iAdView.transact(bundle, null);
            if (bundle != null) {
                ret = bundle.getBoolean("param_is_load_ad");
            }
        }
        return ret;
    }

    public static boolean isShowAdInsert(IAdView iAdView, int chapterIndex, int pageIndex, boolean isLastPage, boolean isNext, String bookId) {
        boolean ret = false;
        // Same page context as isLoadAd, but asks is_show_ad and reads the show flag.
        if (iAdView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "is_show_ad");
            bundle.putString("position_id", "PAGES");
            bundle.putInt("chapter_index", chapterIndex);
            bundle.putInt("page_index", pageIndex);
            bundle.putBoolean("is_chapter_last_page", isLastPage);
            bundle.putBoolean("is_next_flip", isNext);
            bundle.putString("book_id", bookId);
            bundle = iAdView.transact(bundle, null);
            if (bundle != null) {
                ret = bundle.getBoolean("param_is_show_ad");
            }
        }
        return ret;
    }

    public static boolean isLoadReadPageAd(IAdView adView, Bundle bundle) {
        boolean ret = false;
        if (adView != null) {
            // The caller's bundle is copied, then the reply replaces the local reference.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putString("transact_command", "is_load_ad");
            bundle = adView.transact(bundle, null);
            if (bundle != null) {
                ret = bundle.getBoolean("param_is_load_ad");
            }
        }
        return ret;
    }

    public static void requestException(AdProxy adProxy, String position) {
        // Reports a request exception for the position to the proxy.
        if (adProxy == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_request_exception");
        bundle.putString("position_id", position);
        adProxy.transact(bundle, null);
    }

    public static boolean needForbiddenAdInSevenDays() {
        // True only when the sevenDaysAd result is "test" in any letter case and the popup time
        // config is enabled.
        if ("test".equalsIgnoreCase(ABTestUtil.getAbResult("sevenDaysAd")) && PopupTimeConfig.isEnabled()) {
            return true;
        }
        return false;
    }

    public static void clickAd(IAdView adView, String clickType) {
        // The click type goes under param_action.
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("param_action", clickType);
            bundle.putString("transact_command", "click_ad");
            adView.transact(bundle, null);
        }
    }

    public static void OnShowVipExpiredDialog(IAdView adView, String position) {
        // Tells the view that the VIP-expired dialog is showing for the position.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_on_show_vip_expired_dialog");
        bundle.putString("position_id", position);
        adView.transact(bundle, null);
    }

    public static void addChildAdView(IAdView adView, String position) {
        // Asks the view to add a child view for the position.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "add_child");
        bundle.putString("position_id", position);
        adView.transact(bundle, null);
    }

    public static Bundle showOpenOrInstallDialog(Callback callback) {
        // Returns the proxy's reply, or null without a proxy.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_open_install_dialog");
            return proxy.transact(bundle, callback);
        }
        return null;
    }

    public static Float getAdHeight(IAdView adView, float defaultHeightDpi) {
        // Returns UNKNOWN_VALUE (-100) as a Float when there is no view or no reply, and
        // defaultHeightDpi when the reply lacks the height key.
        Float mAdHeight = Float.valueOf(UNKNOWN_VALUE);
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_ad_size");
            bundle = adView.transact(bundle, null);
            if (bundle != null) {
                mAdHeight = bundle.getFloat("param_ad_height", defaultHeightDpi);
            }
        }
        return mAdHeight;
    }

    public static JNIHtmlItem getAdInsertHtml(IAdView adView) {
        // Wraps the reply's HTML bytes in a JNIHtmlItem with an empty path; null when there is no
        // view, no reply or no bytes.
        JNIHtmlItem mJNIHtmlItem = null;
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_html");
            bundle = adView.transact(bundle, null);
            if (bundle != null) {
                byte[] html = bundle.getByteArray("param_html");
                if (html == null) {
                    return null;
                }
                mJNIHtmlItem = new JNIHtmlItem();
                mJNIHtmlItem.htmlPath = "";
                mJNIHtmlItem.htmlData = html;
            }
        }

        return mJNIHtmlItem;
    }

    public static Bundle getBookBrowserSceneInfo() {
        // Reads the book id and chapter id from the current book browser fragment, with the
        // chapter id sent as a string; null when the activity or fragment is missing.
        Activity_BookBrowser_TXT activity = Activity_BookBrowser_TXT.getInstance();
        if (activity != null) {
            BookBrowserFragment fragment = activity.getBookBrowserFragment();
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("book_browser_info_bookid", fragment.getBookId());
                bundle.putString("book_browser_info_chapid", String.valueOf(fragment.getChapterId()));
                return bundle;
            }
        }
        return null;
    }

    public static List<Integer> getCurrentDrawPageAdItemId() {
        // null when the activity or fragment is missing.
        Activity_BookBrowser_TXT activity = Activity_BookBrowser_TXT.getInstance();
        if (activity != null) {
            BookBrowserFragment fragment = activity.getBookBrowserFragment();
            if (fragment != null) {
                return fragment.getCurrentDrawPageAdItemIds();
            }
        }
        return null;
    }

    public static int getTotalRemainCount() {
        // 0 when there is no proxy or no reply.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_total_remain_count");
            bundle.putString("param_video", "count");
            bundle = proxy.transact(bundle, null);
            if (bundle != null) {
                return bundle.getInt("count");
            }
        }
        return 0;
    }

    public static int getVideoTotalRemainCount() {
        // Integer.MAX_VALUE when there is no proxy or no reply, so isArriveVideoTotalCount then
        // reports false.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_video_total_remain_count");
            bundle = proxy.transact(bundle, null);
            if (bundle != null) {
                return bundle.getInt("params_video_total_remain_count");
            }
        }
        return Integer.MAX_VALUE;
    }

    public static boolean isArriveVideoTotalCount() {
        // A remaining count of zero or less means the total has been reached.
        return getVideoTotalRemainCount() <= 0;
    }

    public static long getVideoRewardCount(Bundle bundle, long defaultCount) {
        // Reward mode "1" uses the exchange value from the bundle, 0 when missing; any other mode
        // or a null bundle returns defaultCount.
        if (bundle == null) {
            return defaultCount;
        }
        return "1".equals(bundle.getString("param_ad_wall_reward_mode"))
                ? bundle.getInt("param_ad_wall_exchange_reward_value") : defaultCount;
    }

    public static void updateTTSPlayerPanel() {
        // Sent as a local broadcast that carries only the update-panel action.
        Intent intent = new Intent();
        intent.setAction("action_update_play_panel");
        PluginRely.sendLocalBroadcast(intent);
    }
}
