/*
 * Decides whether the current user may listen freely and hands out free listening time. It
 * combines a server privilege, a video VIP time window, an unlock privilege and a listening-time
 * timer, always asking the server privilege first, then video VIP, then the unlock privilege or
 * timer. Free time arrives along two network paths: a one-time gift (giveOnceDurationAsync,
 * giveOnceDurationIfNeeded, reportOnceGive) and a daily or split-day gift (tryAddDailyDuration,
 * handleDailyGiveResponse). Each path has its own in-flight flag and per-account records kept as
 * comma-separated strings in SPHelperTemp. Callers reach the shared state through the lazily
 * created singleton from getInstance, and user-facing callbacks are posted to the UI thread.
 */
package app.privilege;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountParams;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.ads.ReadPageScrollTimeManager;
import app.ads.TtsTimeDialogManager;
import app.ads.TtsTimerManager;
import app.ads.VipTimeManager;

import org.json.JSONObject;

public class TtsFreeDurationManager {

    // 半页 全页 的权限对象
    @NonNull
    private  LocalPrivilegeManager serverPrivilege = new LocalPrivilegeManager();
    /**
     * Second privilege source, consulted only when the server privilege is not active;
     * setVideoVipDays extends its window.
     */
    private VipTimeManager videoVipPrivilege = new VipTimeManager();
    /**
     * Receives data tagged "vip_type_server_unlock"; isUnlockAvailable asks it only when neither
     * the server privilege nor video VIP holds.
     */
    private UnlockPrivilegeManager unlockPrivilege;
    /**
     * Holds given listening time; created in the constructor, while many methods still check it
     * for null before use.
     */
    private TtsTimerManager listenTimeManager;
    /**
     * Backs the unlock flag and window read by isUnlockStateSet, isUnlockStateActive and
     * getExperienceTimeStamp; setUnlockState adds minutes to it.
     */
    private final ReadPageScrollTimeManager unlockStateStore = new ReadPageScrollTimeManager();
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile TtsFreeDurationManager instance;
    /**
     * True while a daily-gift request is in flight; set just before the request and cleared when
     * the response arrives with type 0 or 5. It blocks a second request (reason "6") and makes
     * shouldShowBubble return true.
     */
    private boolean isDailyGiving;
    /**
     * Same in-flight guard for the one-time gift request in reportOnceGive.
     */
    private boolean isOnceGiving;
    /**
     * Created on the first loadUnlockTactics call and reused on every later call.
     */
    private PrivilegeInfoFetcher unlockTacticLoader;
    /**
     * Set only by tryAddDailyDuration: reset to false on a fresh daily check, then set to true
     * when the reason is no network (5), more than the threshold of given time left (7), or over
     * the saved-time limit (9).
     */
    private boolean canShowBubble = false;
    /**
     * Collects one digit per check that blocked the daily gift, so "23" means a bubble was already
     * shown today and the user has a privilege; logged by shouldShowBubble.
     */
    private String bubbleReason = "";
    /** Set by the plugin while the expired-privilege dialog has to wait for another screen. */
    private volatile boolean waitShowExpiredDialog;
    /**
     * Compared as minutes against getNewUserFirstDuration, and scaled by 60 × 1000 to 300,000 ms
     * against the timer's given time.
     */
    public static final int MIN_BUBBLE_MINUTES = 5;
    /**
     * Serves as the success value of the server's "code" field and as the lower bound for array
     * lengths.
     */
    public static final int ZERO_VALUE = 0;
    public static final int ONE_VALUE = 1;
    /**
     * A one-time gift recorded this many days ago or earlier no longer counts in hasGivenOnce.
     */
    private static final int MAX_DAYS_SINCE_GIVE = 90;
    /**
     * 20 × 60 × 1000 = 1,200,000 ms.
     */
    public static final int TWENTY_MINUTES_MS = 20 * 60 * 1000;
    public static final int MAX_WAIT_SECONDS = 30;

    /**
     * Only the timer and unlock manager are built here; the other managers are built at their
     * field declarations.
     */
    private TtsFreeDurationManager() {
        listenTimeManager = new TtsTimerManager();
        unlockPrivilege = new UnlockPrivilegeManager();
    }

    /**
     * With skipVideoVip true, only the server privilege counts.
     */
    private boolean hasPrivilege(boolean skipVideoVip) {
        if (!skipVideoVip) {
            return serverPrivilege.isPrivileged() || videoVipPrivilege.isVipActive();
        }
        return serverPrivilege.isPrivileged();
    }

    /**
     * Both privilege states are read before any branch. When the server privilege holds, the text
     * that checkPrivilege wrote into the builder goes under "privilege" and wins over video VIP,
     * which only writes "2" when the server privilege is absent. On the non-skip path a null map
     * is allowed, and the boolean result is returned either way.
     */
    private boolean fillPrivilege(boolean skipVideoVip, Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        boolean isPrivilege = serverPrivilege.checkPrivilege(sb);
        boolean isInVideoVipTime = videoVipPrivilege.isVipActive();
        if (!skipVideoVip) {
            if (map != null) {
                if (isPrivilege) {
                    map.put("privilege", sb.toString());
                } else if (isInVideoVipTime) {
                    map.put("privilege", "2");
                    LOG.APM_D("APM", " privilege isInVideoVipTime ");
                }
            }
            return isPrivilege || isInVideoVipTime;
        }
        if (isPrivilege) {
            map.put("privilege", sb.toString());
        }
        return isPrivilege;
    }

    /**
     * 是否是会员或者权限用户
     * @return
     */
    public boolean isVipOrPrivileged(boolean needCheckLogin) {
        // A logged-out user counts as unprivileged only when the caller asks for the login check.
        if (needCheckLogin && (!PluginRely.isLoginSuccess())) {
            return false;
        }
        return hasPrivilege(false);
    }

    /**
     * Same login gate as isVipOrPrivileged, then fills the map through fillPrivilege with video
     * VIP included.
     */
    public boolean fillVipPrivilege(boolean needCheckLogin, Map<String, String> map) {
        if (needCheckLogin && (!PluginRely.isLoginSuccess())) {
            return false;
        }
        return fillPrivilege(false, map);
    }

    /**
     * Returns 0 when the key has never been written.
     */
    public long getNoAdTime() {
        return SPHelperTemp.getInstance().getLong("no_ad_time", 0);
    }

    /**
     * Two-page mode is turned off only for users without a privilege, while the vertical layout is
     * switched off for every user whenever it is on.
     */
    public static void resetReadLayout(){
        if (!getInstance().isVipOrPrivileged(false) &&
                ConfigMgr.getInstance().getReadConfig().mEnableTwoPage) {
            ConfigMgr.getInstance().getReadConfig().enableTwoPage(false);
        }
        if (ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
            ConfigMgr.getInstance().getReadConfig().changeHVLayout(false);
        }
    }

    /**
     * Double-checked locking: the unsynchronised check skips the lock after creation, and the
     * second check stops two threads that both passed the first one from each building an
     * instance.
     */
    public static TtsFreeDurationManager getInstance() {
        if (instance == null) {
            synchronized (TtsFreeDurationManager.class) {
                if (instance == null) {
                    instance = new TtsFreeDurationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否是临时用户(开通特权前有赠送过时长的)
     * @return
     */
    public boolean isTempUserGiven() {
        // A substring test over the whole comma-separated list, so with "ab,cd" stored, a name of
        // "cd" or "b" both return true.
        String tempUserStr = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_user_is_temp", "");
        return tempUserStr.contains(MineRely.getFName());
    }

    /**
     * 开特权之前赠送给临时用户的时长可用 ：单位minute
     */
    private void giveTempDuration(int timeInMs) {
        // Negative values return early, while zero still records the user as given. The value is
        // multiplied by 60,000 before it goes to the timer, so 30 becomes 1,800,000, and it is
        // passed unscaled to setRemainTimeOnUi, which takes minutes.
        if (timeInMs < 0) {
            return;
        }
        this.addListenTime(false, timeInMs * 60 * 1000L);
        //赠送以后记录一下
        recordOnceGiven();
        setRemainTimeOnUi(false, timeInMs);
        //用户赠送时长之后,记录当日时长赠送log
        recordDailyGiven();
        //标记为临时赠送用户
        markTempUserGiven();
    }

    /**
     * 记录当前用户为临时用户
     */
    private void markTempUserGiven() {
        // Appends the name without checking for a duplicate, so each split-day gift adds another
        // entry.
        String tempUserStr = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_user_is_temp", "");
        if (TextUtils.isEmpty(tempUserStr)) {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_user_is_temp", MineRely.getFName());
        } else {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_user_is_temp", tempUserStr + "," + MineRely.getFName());
        }
    }

    /**
     * A closed privilege switch returns true before the login check, so even a logged-out user can
     * play. Otherwise the server privilege and video VIP are checked first, and the unlock
     * privilege is asked only when both are inactive.
     */
    public boolean isUnlockAvailable(boolean needLogin) {
        //开关是否打开
        if (!PrivilegeSwitch.isPrivilegeSwitchOpen()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TTS_免费时长", "开特权开关关闭，有声可以直接播放，解锁不显示");
            }
            return true;
        }

        if (needLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        boolean isUnlockStateAvailable = serverPrivilege.isPrivileged() || videoVipPrivilege.isVipActive();
        if (!isUnlockStateAvailable && unlockPrivilege != null) {
            isUnlockStateAvailable = unlockPrivilege.isUnlocked();
        }
        return isUnlockStateAvailable;
    }

    /**
     * 赠送一次听书时长
     */
    private void giveOnceDuration() {

        // A rule marked temporary means the split-day flow in tryAddDailyDuration gives the time,
        // so this one-time path leaves without giving anything. A missing duration defaults to 0,
        // which reportOnceGive rejects.
        Bundle privilegeBundle = VideoAdHelper.getTtsVideoUnlockData();
        int duration = 0;
        boolean needGiveTemp = false;
        if (privilegeBundle != null) {
            needGiveTemp = privilegeBundle.getBoolean("param_tts_video_give_free_time_rule_is_temp", false);
            if (needGiveTemp) {
                SensorsDataHelper.trackTaskTtsFirst(SensorsDataHelper.FLAG_N, "一次性赠送时长，当前配置规则为分天赠送");
                return;
            }
            duration = privilegeBundle.getInt("param_tts_video_give_duration", 0);
        } else {
            SensorsDataHelper.trackTaskTtsFirst(SensorsDataHelper.FLAG_N, "一次性赠送时长，ttsUnlockTacticInfo为空");
            return;
        }
        reportOnceGive(duration);
    }

    /**
     * 赠送用户免费时长
     *
     * @param timeInMs
     */
    public void giveOnceDurationMs(long timeInMs) {
        // Passes true as the first flag to the timer, unlike giveTempDuration, which passes false.
        addListenTime(true, timeInMs);
    }

    /**
     * @return
     */
    public boolean isUnlockStateSet() {
        // Reads the flag written through setUnlockFlag.
        return unlockStateStore.getEnabled();
    }

    /**
     * @return
     */
    public boolean isUnlockStateActive() {
        return unlockStateStore.isInScrollWindow();
    }

    /**
     * Reports false when the manager is null.
     */
    public boolean isInVideoVipTime() {
        if (videoVipPrivilege != null) {
            return videoVipPrivilege.isVipActive();
        }
        return false;
    }

    /**
     * 是否可以展示气泡
     *
     * @return
     */
    public void setWaitShowExpiredDialog(boolean wait) {
        this.waitShowExpiredDialog = wait;
    }

    /**
     * Returns the value tryAddDailyDuration last left, and is false until that method has run.
     */
    public boolean canShowBubbleNow() {
        return canShowBubble;
    }

    public long getExperienceTimeStamp() {
        return unlockStateStore.getEndTime();
    }

    /**
     * The source number tells the timer why playback was allowed: 0 for a privilege or unlock, 1
     * for remaining given time.
     */
    private void recordUnlockSource(int source) {
        if (listenTimeManager != null) {
            listenTimeManager.onPlayStateChanged(source);
        }
    }

    /**
     * A closed switch returns true without reporting a source. Otherwise privilege or unlock state
     * is tried first, and remaining given time only when that fails, with a matching source
     * reported to the timer.
     */
    public boolean tryUnlock() {
        if (!PrivilegeSwitch.isPrivilegeSwitchOpen()) {
            return true;
        }
        boolean unlockState = isUnlockAvailable(false);
        if (unlockState) {
            recordUnlockSource(0);
        }
        if (!unlockState) {
            unlockState = listenTimeManager.hasVipTime();
            if (unlockState) {
                recordUnlockSource(1);
            }
        }
        return unlockState;
    }

    public boolean isOnceDurationExhausted() {
        // A missing key reads as 0, so a user who never received the one-time gift also counts as
        // exhausted.
        long remainTime = SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
        return remainTime <= 0;
    }

    public boolean isGivenToday() {
        // Uses the same key that markTodayGiven sets.
        return AdUtil.getTodayCount("SP_KEY_POINT_GIVE_DURATION_TODAY") >= 1;
    }

    public void openUnlock(int type, boolean needCheckLogin, int close) {
        // A null bundle means no source_detail parameter and no auto-play or video dialog flags.
        openUnlockPage(type, needCheckLogin, close, null);
    }

    /**
     * A logged-out user only starts the login flow, and the page is not opened afterwards, so the
     * caller must call again. Type 0 opens the half page through ActivityFee with the close value,
     * and any other type that getPrivilegeUrl knows goes through startActivityOrFragment with the
     * URL run through appendURLParam.
     */
    public void openUnlockPage(int type, boolean needCheckLogin, int close, Bundle bundle) {
        if (needCheckLogin && !PluginRely.isLoginSuccess()) {
            PluginRely.login(PluginRely.getCurrActivity());
        } else {
            // An unknown type makes getPrivilegeUrl return null, which the empty check stops
            // before the builder is made.
            String privilegeUrl = getPrivilegeUrl(type);
            if (StringUtil.isEmpty(privilegeUrl)) {
                return;
            }
            StringBuilder url = new StringBuilder(privilegeUrl);
            boolean needAutoTTS = false, needShowVideoDialog = false;
            if (bundle != null) {
                String source = bundle.getString("event_source_detail", "");
                url.append("&source_detail=");
                url.append(source);
                needAutoTTS = bundle.getBoolean("need_auto_tts", false);
                needShowVideoDialog = bundle.getBoolean("param_close_fee_is_show_video_dialog");
            }
            if (type != 0) {
                PluginRely.startActivityOrFragment(APP.getCurrActivity(), URL.appendURLParam(url.toString()), bundle);
            } else {
                ActivityFee.startFee(APP.getCurrActivity(), url.toString(), close, needShowVideoDialog, needAutoTTS, 0.0f, bundle);
            }
        }
    }

    /**
     * Wraps the values in a PrivilegeData and routes it by the "from" tag; an unrecognised tag is
     * dropped in applyPrivilege.
     */
    public void addPrivilege(int payIntent, long expireTime, String mHalfPageUrl, String mFullPageUrl, String vipTime, String from) {
        //添加一个特权
        PrivilegeData privilegeData = new PrivilegeData(payIntent, mHalfPageUrl, mFullPageUrl, expireTime, vipTime);
        privilegeData.setVipType(from);
        applyPrivilege(privilegeData);
    }

    /**
     * Only the two tags below change state, and data with a null tag or any other tag is ignored.
     */
    public void applyPrivilege(PrivilegeData privilegeData) {
        if (privilegeData == null || privilegeData.getVipType() == null) {
            return;
        }
        switch (privilegeData.getVipType()) {
            case "vip_type_server_unlock":
                if (unlockPrivilege != null) {
                    unlockPrivilege.update(privilegeData);
                }
                break;
            case "vip_type_server_default":
                if (serverPrivilege != null) {
                    serverPrivilege.update(privilegeData);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reports only when the one-time gift is used up and nothing was reported yet today.
     * markTodayGiven then stops further reports on the same day. An exception while building or
     * sending the event is swallowed, because the day mark is already set.
     */
    public void reportTimeOver() {
        if (!isOnceDurationExhausted()) {
            return;
        }
        if (isGivenToday()) {
            return;
        }
        if (listenTimeManager != null) {
            listenTimeManager.markNotified();
        }
        //记录当天听书权益耗尽
        markTodayGiven();
        try {
            JSONObject object = new JSONObject();
            object.put("position", "播放器");
            object.put("is_timeover", true);
            SensorsDataHelper.trackWithPageCheck("task_ttsfirst", object);
        } catch (Exception e) {

        }
    }

    /**
     * Each fetched item is routed through applyPrivilege by its tag. An empty result or a failure
     * leaves the current privileges as they are, and every call starts a new fetch.
     */
    public void loadUnlockTactics() {
        if (unlockTacticLoader == null) {
            unlockTacticLoader = new PrivilegeInfoFetcher(new PrivilegeCallback<ArrayList<PrivilegeData>>() {
                @Override
                public void onSuccess(ArrayList<PrivilegeData> tactics) {
                    if (Util.isEmpty(tactics)) {
                        return;
                    }
                    for (PrivilegeData tactic : tactics) {
                        applyPrivilege(tactic);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {

                }
            });
        }
        unlockTacticLoader.fetch();
    }

    /**
     * A gift recorded within the last 90 days leads to a time-over report instead of a new gift.
     */
    private void giveOnceDurationIfNeeded() {
        //如果用户是一次性权益时长赠送名单内
        if (hasGivenOnce()) {
            getInstance().reportTimeOver();
            SensorsDataHelper.trackTaskTtsFirst(SensorsDataHelper.FLAG_N, "一次性赠送时长，本地记录给过");
            return;
        }
        giveOnceDuration();
    }

    /**
     * 重置屏幕方向设置
     */
    public void resetScreenSettings() {
        // Users with a privilege keep their settings. Everyone else gets screen direction 0, and
        // effect mode 3 is switched to mode 1.
        if (isVipOrPrivileged(false)) {
            return;
        }
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
            ConfigMgr.getInstance().getReadConfig().changeScreenDirctionTo(0);
        }
        // 设置书籍特效模式
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            ConfigMgr.getInstance().getReadConfig().changeTurnBookEffectTo(1);
        }
    }

    /**
     * 获取特权的url
     *
     * @param type
     * @return
     */
    public String getPrivilegeUrl(int type) {
        // 0 selects the half-page URL, 1 the full-page URL, and any other value gives null, which
        // openUnlockPage treats as nothing to open.
        return switch (type) {
            case 0 -> serverPrivilege.getHalfPageUrl();
            case 1 -> serverPrivilege.getFullPageUrl();
            default -> null;
        };
    }

    /**
     * The server expiry is multiplied by 1000, so 3600 returns 3,600,000. The video VIP value is
     * returned unscaled, and 0 means no privilege is active.
     */
    public long getPrivilegeRemainMs() {
        // 1. 判断服务端特权是否有效
        if (serverPrivilege.isPrivileged()) {
            return serverPrivilege.getExpireTime() * 1000L;
        }
        // 2. 服务端特权无效，判断视频会员特权
        if (videoVipPrivilege.isVipActive()) {
            return videoVipPrivilege.getVipTime();
        }
        return 0;
    }

    public void giveOnceDurationAsync() {
        // Runs on the executor thread, so reportOnceGive and its guard checks also run off the
        // caller's thread.
        TaskExecutor.execute(() -> giveOnceDurationIfNeeded());
    }

    public void setUnlockFlag(boolean flag) {
        unlockStateStore.setEnabled(flag);
    }

    /**
     * 是否为一次性赠送名单
     *
     * @return
     */
    private boolean hasGivenOnce() {
        // Entries have the form timestamp + "_" + name. The first entry that contains the current
        // name decides the result. It counts only when splitting on "_" gives exactly two parts
        // and the timestamp is under 90 days old, so a name with its own underscore, or an
        // unparsable timestamp, gives false.
        String userNameList = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr", "");
        LOG.D("TTS_免费时长", TextUtils.isEmpty(userNameList) ? "没有赠送一次性时长记录" : userNameList);
        boolean userExits = userNameList.contains(MineRely.getFName());
        if (userExits) {
            LOG.E("TTS_免费时长", "--赠送一次性时长--名单中包含当前账号：" + MineRely.getFName());
            try {
                String[] split = userNameList.split(",");
                if (split != null && split.length > 0) {
                    for (String user : split) {
                        LOG.E("TTS_免费时长", user + "--送过");
                        if (!TextUtils.isEmpty(user) && user.contains(MineRely.getFName())) {
                            //再去判断时间戳的天数差值是否大于赠送限制天数
                            String[] usrItem = user.split("_");
                            if (usrItem.length == 2) {
                                String timeStr = usrItem[0];
                                int dayDiff = DATE.getOffsetDay(PluginRely.getServerTimeOrPhoneTime(), Long.parseLong(timeStr));
                                LOG.E("TTS_免费时长", MineRely.getFName() + "--送过距今--" + dayDiff + " 天");
                                if (dayDiff < MAX_DAYS_SINCE_GIVE) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
        return false;
    }

    /**
     * 当天是否给过了 当前账号
     *
     * @return
     */
    public boolean isDailyGivenToday() {
        String info = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr_today", "");
        // The record key is the date plus "_" plus the name, so a record from an earlier day does
        // not match today.
        return info.contains(DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()) + "_" + MineRely.getFName());
    }

    /**
     * 记录当日听书赠送的
     */
    public void recordDailyGiven() {
        // Appends today's entry each time and never removes older ones, so the stored string keeps
        // growing.
        String todayInfo = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr_today", "");
        String todayDate = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        String todayDateInfo = todayDate + "_" + MineRely.getFName();
        if (TextUtils.isEmpty(todayInfo)) {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today", todayDateInfo);
        } else {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today", todayInfo + "," + todayDateInfo);
        }
    }

    /**
     * The value is passed straight to addVipMinutes, so callers give minutes here despite the
     * parameter name.
     */
    private void updateRemainDuration(int timeInMs) {
        listenTimeManager.addVipMinutes(timeInMs);
    }

    /**
     * 上报一次性赠送时长，成功后本地记录
     *
     * @param timeInMinute
     */
    private void reportOnceGive(int timeInMinute) {
        // The guards run in this order: a non-positive time, no network, then a request already in
        // flight. Each one logs its reason and returns without setting the flag.
        if (timeInMinute <= 0) {
            SensorsDataHelper.trackTaskTtsFirst(SensorsDataHelper.FLAG_N, "一次性赠送时长，获取到的赠送时长小于等于0 return");
            return;
        }
        // 增加网络环境判断
        if (NetUtil2.isNetInvalid()) {
            SensorsDataHelper.trackTaskTtsFirst(SensorsDataHelper.FLAG_N, "一次性赠送时长，isNetInvalid return");
            return;
        }
        if (isOnceGiving) {
            SensorsDataHelper.trackTaskTtsFirst(SensorsDataHelper.FLAG_N, "一次性赠送时长，正在loading中 return");
            return;
        }
        // Set before the request. The listener clears it on message types 5 and 0, and other types
        // leave it set.
        isOnceGiving = true;
        StringBuilder sb = new StringBuilder(URL.URL_TTS_GIVE_FREE_DURATION);
        Map<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        AccountParams.appendTo(param);
        // The sorted account parameters come first, then the fixed position value.
        sb.append(Util.getSortedParamStr(param)).append("&position=").append("VIDEOUNLOCKTIME");

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel1, int msgType, Object obj) {
                // Type 5 carries the response body, type 0 is a failed request, and other types
                // are ignored.
                if (msgType != 0) {
                    if (msgType == 5) {
                        isOnceGiving = false;
                        if (obj == null) {
                            SensorsDataHelper.trackTaskTtsFirst(SensorsDataHelper.FLAG_N, "一次性赠送时长，上报失败了--返回的data is null");
                            return;
                        }
                        try {
                            // 解析返回数据
                            JSONObject jsStr = new JSONObject((String) obj);
                            int code = jsStr.optInt("code");
                            if (code == ZERO_VALUE) {
                                JSONObject body = jsStr.optJSONObject("body");
                                if (body != null) {
                                    boolean isUserInState = body.optBoolean("status");
                                    // On success the minutes become milliseconds for the timer (10
                                    // becomes 600,000), the raw minutes are stored for
                                    // shouldShowDailyDialog, the user is recorded, and the same
                                    // minutes are added as VIP minutes.
                                    if (isUserInState) {
                                        SensorsDataHelper.trackTaskTtsFirst(SensorsDataHelper.FLAG_Y, "");
                                        giveOnceDurationMs(timeInMinute * 60000L);
                                        SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_new_user_first", timeInMinute);
                                        recordOnceGiven();
                                        updateRemainDuration(timeInMinute);
                                    } else {
                                        //接口返回false走这个逻辑   虽然是服务端标记给过了的但是同步到本地
                                        recordOnceGiven();
                                        SensorsDataHelper.trackTaskTtsFirst(SensorsDataHelper.FLAG_N, "一次性赠送时长，服务端返回已赠送过 status =false");
                                    }

                                }
                            } else {
                                SensorsDataHelper.trackTaskTtsFirst(SensorsDataHelper.FLAG_N, "一次性赠送时长，上报失败了--返回的 code!=0，" + code);
                            }
                        } catch (Exception e) {
                            SensorsDataHelper.trackTaskTtsFirst(SensorsDataHelper.FLAG_N, "一次性赠送时长，上报返回解析异常");
                        }
                    }
                } else {
                    SensorsDataHelper.trackTaskTtsFirst(SensorsDataHelper.FLAG_N, "一次性赠送时长，上报失败了");
                    isOnceGiving = false;
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(sb.toString()));
    }

    /**
     * Does nothing when the timer is missing; the flag is passed through unchanged.
     */
    public void addListenTime(boolean fake, long time) {
        if (listenTimeManager != null) {
            listenTimeManager.addRemainingTime(fake, time);
        }
    }

    public void setVideoVipDays(int videoVipDays) {
        videoVipPrivilege.extendVipTime(videoVipDays);
    }


    /**
     * 设置给用户赠送的时长本地记录
     */
    private void recordOnceGiven() {
        // Three cases: no list yet writes the single entry; a list without the name appends it; a
        // list with the name rebuilds the string, replacing each matching entry with a fresh
        // timestamp, so "T1_a,T2_b" for user b becomes "T1_a,Tnow_b". isFirst is true once
        // anything has been written and controls the separating comma; empty items are dropped.
        String mExistGivePoint = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr", "");
        String newContainsData = PluginRely.getServerTimeOrPhoneTime() + "_" + MineRely.getFName();
        if (TextUtils.isEmpty(mExistGivePoint)) {
            LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + newContainsData);
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", newContainsData);
        } else if (!mExistGivePoint.contains(MineRely.getFName())) {
            LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + mExistGivePoint + "," + newContainsData);
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", mExistGivePoint + "," + newContainsData);
        } else {
            //包含当前用户，需要修改该用户对应的时间戳
            try {
                String[] usrArray = mExistGivePoint.split(",");
                StringBuilder sb = new StringBuilder();
                boolean isFirst = false;
                if (usrArray != null && usrArray.length > ZERO_VALUE) {
                    for (String usrItem : usrArray) {
                        if (usrItem != null && usrItem.contains(MineRely.getFName())) {
                            if (isFirst) {
                                sb.append(",");
                            }
                            sb.append(newContainsData);
                        } else {
                            if (TextUtils.isEmpty(usrItem)) {
                                continue;
                            }
                            if (isFirst) {
                                sb.append(",");
                            }
                            sb.append(usrItem);
                        }
                        isFirst = true;
                    }
                }
                LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + sb.toString());
                SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", sb.toString());
            } catch (Exception e) {
                LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + newContainsData + "\n 触发了异常：" + e.getMessage());
                // On any exception the whole list is replaced by the current user's entry alone,
                // and other users' records are lost.
                SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", newContainsData);
            }
        }
    }

    public long getNewUserFirstDuration() {
        // -1 means the one-time gift was never granted; otherwise the stored value is the granted
        // minutes.
        return SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_new_user_first", -1);

    }

    public long getListenRemain() {
        if (listenTimeManager != null) {
            // Falls back to 0 when the timer is missing, which hasFreeDuration treats as no time
            // left.
            return listenTimeManager.computeGiveTime();
        }
        return 0;
    }

    /** Free listening remains: an open unlock, or given listening time not used up. */
    public boolean hasFreeDuration() {
        return isUnlockAvailable(false) || getListenRemain() > 0L;
    }

    public boolean isDailyGiveAvailable() {
        // Returns the timer's paused flag, which setListenPaused sets.
        return listenTimeManager.isPaused();
    }

    /**
     * 正在赠送或不可展示气泡时返回true
     */
    public boolean shouldShowBubble() {
        String content = " [] ";
        if (isDailyGiving) {
            content = " 赠送中... ";
        }
        if (canShowBubbleNow()) {
            content += " 【可以】展示气泡 ";
        } else {
            content += " 【不可以】展示气泡, 原因： " + bubbleReason;
        }
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", content);
        // The log line is only diagnostic; the result is true while a daily request is in flight
        // or after the last daily check ruled the bubble out.
        return isDailyGiving || !canShowBubbleNow();
    }

    /**
     * 播放状态是否为0
     *
     * @return
     */
    public boolean isListenTimeZero() {
        // False when the timer is missing, not only when its state is non-zero.
        return listenTimeManager != null && listenTimeManager.getPlayState() == 0;
    }

    /**
     * 是否展示每日赠送弹窗
     */
    public boolean shouldShowDailyDialog() {
        if (PluginRely.isDebuggable()) {
            LOG.D("TTS_免费时长", "isShowDailyGiveDialog "
                    + "一次性赠送时长为：" + getNewUserFirstDuration()
                    + " 是否处于前台：" + APP.sIsFontground
                    + " 一次性赠送时长是否耗尽：" + isOnceDurationExhausted());
        }
        // The stored first-gift value is in minutes, so a gift of 5 minutes or less never shows
        // the dialog, and the app must be in the foreground with the one-time time used up.
        return APP.sIsFontground && getNewUserFirstDuration() > MIN_BUBBLE_MINUTES && isOnceDurationExhausted();
    }

    /**
     * 用户积攒听书时长是否超过设定值
     *
     * @return
     */
    public boolean isListenTimeOverLimit() {
        boolean isOverLimit = false;
        Bundle bundle = VideoAdHelper.getTtsVideoUnlockData();
        if (bundle != null) {
            // The limit is in minutes and the total is in milliseconds, so a limit of 60 is
            // compared as 3,600,000. Without a rule bundle the result is false.
            int maxTime = bundle.getInt("param_tts_video_gift_time_limit", ZERO_VALUE);
            long totalTime = getListenTimeTotal();
            LOG.APM_D("TTS_免费时长", "用户积攒听书时长: " + totalTime + "毫秒，超过设定值: " + maxTime + "分钟 ");

            if (totalTime > maxTime * 60 * 1000L) {
                isOverLimit = true;
            }
        }
        return isOverLimit;
    }

    public long getListenTimeTotal() {
        if (listenTimeManager != null) {
            return listenTimeManager.getVipTimeRemain();
        }
        return 0;
    }

    /**
     * 尝试分天或每日赠送听书时长
     */
    public synchronized void tryAddTempDuration(final Runnable onEnd) {
        // Passes no dismiss callback, so only onEnd is posted.
        tryAddDailyDuration(onEnd, null);
    }

    /**
     * 尝试分天或每日赠送听书时长
     * @param onEnd 请求结束后的回调
     * @param onDismiss 赠送流程结束后的回调
     */
    public synchronized void tryAddDailyDuration(final Runnable onEnd, final Runnable onDismiss) {
        // The decision runs at most once a day. A "no" decision sets the today sign at the end, so
        // later calls the same day skip straight to reason "1" and post both callbacks. A call
        // that sends a request leaves the sign unset.
        LOG.APM_D("TTS_免费时长", "调用tryAddGiveTempTTSDuration");
        Bundle bundle = VideoAdHelper.getTtsVideoUnlockData();
        boolean isNeedToSend = true;
        boolean ruleEmpty = true;
        int todayCount = AdUtil.getTodayCount("param_video_today_send_sign");
        if (todayCount != 0) {
            //当天判断过，不赠送
            isNeedToSend = false;
            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 分天或每日赠送 【已经判断过】，不满足赠送条件 ");
            // Adds "1" only when it is not already in the reason string, so repeated calls do not
            // grow it.
            if (TextUtils.isEmpty(bubbleReason) || !bubbleReason.contains("1")) {
                bubbleReason = bubbleReason + "1";
            }
            SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送，，已经判断过，不满足赠送条件");
        } else {
            bubbleReason = "";
            canShowBubble = false;
            // The bubble and privilege checks below run even after an earlier check failed, so
            // several reason digits can pile up. Later checks run only while sending is still
            // possible.
            int watchCount = AdUtil.getTodayCount("param_video_today_send_pop_tip");
            if (watchCount != 0) {
                // 当天展示过气泡，不赠送
                isNeedToSend = false;
                LOG.APM_D("TTS_免费时长", "PrivilegeControl:分天或每日赠送 【展示了气泡】 ");
                bubbleReason = bubbleReason + "2";
                SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送 展示了气泡");
            }
            boolean isUserGiven = isDailyGivenToday();
            //会员用户不赠送
            if (getInstance().isVipOrPrivileged(false)) {
                isNeedToSend = false;
                LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 【会员用户】 不赠送分天和每日时长 ");
                bubbleReason = bubbleReason + "3";
                SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送，会员用户 不赠送分天和每日时长");
            }
            LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 本地记录--给过?? " + isUserGiven);

            if (isNeedToSend && isUserGiven) {
                //给过时长
                isNeedToSend = false;
                bubbleReason = bubbleReason + "4";
                SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送，【本地记录给过】");
            }

            if (isNeedToSend && NetUtil2.isNetInvalid()) {
                // 网络不通，不赠送
                isNeedToSend = false;
                LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 reportGiveTempFreeTTSDuration--> 【isNetInvalid return】");
                canShowBubble = true;
                bubbleReason = bubbleReason + "5";
                SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送，isNetInvalid return");
            }

            if (isNeedToSend && isDailyGiving) {
                isNeedToSend = false;
                LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 reportGiveTempFreeTTSDuration--> 【正在loading中 return】");
                bubbleReason = bubbleReason + "6";
                SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送，正在loading中 return");
            }
            // 剩余首次赠送时长是否大于5分钟
            boolean isListenTimeLess = listenTimeManager.getGiveTime() > MIN_BUBBLE_MINUTES * 60 * 1000;

            LOG.APM_D("TTS_免费时长", "每日赠送时长 ："
                    + "剩余时长" + listenTimeManager.getGiveTime()
                    + "，剩余首次赠送时长大于" + MIN_BUBBLE_MINUTES + "分钟？ " + isListenTimeLess
                    + ", 首次赠送时长是分天赠送? " + isTempUserGiven());
            // Users whose earlier time came from the split-day gift skip this check and can still
            // receive the daily gift.
            if (isNeedToSend && isListenTimeLess && !isTempUserGiven()) {
                LOG.APM_D("TTS_免费时长", "每日赠送时长 ：剩余首次赠送时长大于" + MIN_BUBBLE_MINUTES + "分钟，不赠送，" + listenTimeManager.getGiveTime());
                isNeedToSend = false;
                canShowBubble = true;
                bubbleReason = bubbleReason + "7";
                SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送，剩余首次赠送时长大于" + MIN_BUBBLE_MINUTES + "分钟，不赠送");
            }
            // A missing bundle counts as an empty rule, which blocks sending, so the later
            // bundle.getString only runs with a bundle present.
            if (bundle == null || TextUtils.isEmpty(bundle.getString("param_tactic_id", ""))) {
                ruleEmpty = true;
            } else {
                ruleEmpty = false;
            }

            if (isNeedToSend) {
                if (ruleEmpty) {
                    //如果策略或者策略id为空，不赠送
                    isNeedToSend = false;
                    LOG.APM_D("TTS_免费时长", "策略或者策略id为空");
                    bubbleReason = bubbleReason + "8";
                    SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送，策略或者策略id为空");
                } else if (isListenTimeOverLimit()) {
                    isNeedToSend = false;
                    canShowBubble = true;
                    bubbleReason = bubbleReason + "9";
                    SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送，用户积攒听书时长超过设定值");
                }
            }
        }
        if (isNeedToSend) {
            isDailyGiving = true;
            StringBuilder sb = new StringBuilder(URL.URL_TTS_GIVE_TODAY_FREE_DURATION);
            Map<String, String> param = new HashMap<>();
            param.put("usr", Account.getInstance().getUserName());
            AccountParams.appendTo(param);
            // The rule id from the bundle is sent as the id parameter.
            sb.append(Util.getSortedParamStr(param)).append("&position=").append("VIDEOUNLOCKTIME").append("&id=").append(bundle.getString("param_tactic_id", ""));
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel channel1, int msgType, Object obj) {
                    // Type 5 parses the body and posts onEnd, while onDismiss is left to the
                    // response handler. Type 0 posts both callbacks. Other types post neither.
                    if (msgType != 0) {
                        if (msgType == 5) {
                            isDailyGiving = false;
                            handleDailyGiveResponse(obj, onDismiss);
                            postToUi(onEnd);
                        }
                    } else {
                        LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报失败了");
                        SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送，赠送时长上报失败了");
                        isDailyGiving = false;
                        postToUi(onEnd);
                        postToUi(onDismiss);
                    }
                }
            });
            channel.getUrlString(URL.appendURLParam(sb.toString()));
        } else {
            LOG.APM_D("TTS_免费时长", "设置判断不赠送标志 " + bubbleReason);
            // Marks today's decision so later calls on the same day take the first branch.
            AdUtil.setTodayCount("param_video_today_send_sign");
            postToUi(onEnd);
            postToUi(onDismiss);
        }
    }

    /**
     * Every branch posts canReadTask, except the dialog path, which hands the task to the dialog
     * manager so it runs when the dialog ends.
     */
    private void handleDailyGiveResponse(Object obj, Runnable canReadTask) {
        if (obj == null) {
            postToUi(canReadTask);
            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报失败了--返回的data is null");
            SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送，赠送时长上报失败了--返回的data is null");

            return;
        }
        try {
            // 解析返回数据
            JSONObject jsStr = new JSONObject((String) obj);
            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报返回了--" + jsStr.toString());
            int code = jsStr.optInt("code");
            if (code == ZERO_VALUE) {
                JSONObject body = jsStr.optJSONObject("body");
                // If code is 0 but the body is missing, the callback is still posted so the
                // caller's onDismiss runs.
                if (body != null) {
                    // A positive firstDayGiftTime selects the split-day gift. Otherwise the status
                    // flag selects the daily gift from local config.
                    int firstDay = body.optInt("firstDayGiftTime");
                    boolean isUserInState = body.optBoolean("status");
                    //服务端返回成功  需要同步到本地标记
                    recordDailyGiven();
                    //分天赠送 第一个数大于0  每日赠送 第一个数小于等于0
                    if (firstDay > 0) {
                        // 分天赠送不论是否展示直接赠送
                        giveTempDuration(firstDay);
                        SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_DY, "");
                        // 分天赠送之后调用可阅读的回调
                        postToUi(canReadTask);
                    } else if (isUserInState) {
                        Bundle bundle = VideoAdHelper.getTtsVideoUnlockData();
                        if (bundle == null) {
                            //如果策略为空，不赠送
                            postToUi(canReadTask);
                            LOG.APM_D("TTS_免费时长", "策略为空 不赠送");
                            SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "策略为空 不赠送");
                            return;
                        }
                        // 每日赠送 看配置是否展示弹窗
                        boolean showPop = bundle.getBoolean("param_tts_video_single_day_gift_time_show_pop", false);
                        // The daily gift is in minutes; 0 or less gives nothing.
                        int giftTime = bundle.getInt("param_tts_video_single_day_gift_time", 0);
                        if (giftTime <= 0) {
                            postToUi(canReadTask);
                            LOG.APM_D("TTS_免费时长", "配置每日赠送时长小等于0 不赠送");
                            SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "配置每日赠送时长小等于0 不赠送");
                            return;
                        }

                        // Adds the configured minutes to the timer on the UI thread with the add
                        // flag off.
                        getInstance().setRemainTimeOnUi(false, giftTime);
                        // 每日赠送时长相关数据上报
                        SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_SY, "");
                        if (showPop) {
                            // Runs on the UI thread, and the foreground check happens there, so
                            // the state is read when the dialog would appear.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 后台时不展示弹窗，避免客诉
                                    if (!APP.sIsFontground) {
                                        //不展示弹窗就走回调
                                        postToUi(canReadTask);
                                        LOG.APM_D("TTS_免费时长", "后台时不展示弹窗，避免客诉");
                                        SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_SY, "每日赠送,后台时不展示弹窗，避免客诉");
                                        return;
                                    }
                                    Activity curActivity = PluginRely.getCurrActivity();
                                    // Without a live activity there is nothing to attach the
                                    // dialog to, so the callback is posted instead.
                                    if (curActivity == null || curActivity.isDestroyed() || curActivity.isDestroyed()) {
                                        postToUi(canReadTask);
                                        LOG.APM_D("TTS_免费时长", "curActivity异常，不弹弹窗");
                                        SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_SY, "每日赠送,curActivity异常，不弹弹窗");
                                        return;
                                    }
                                    TtsTimeDialogManager giveDailyDialogManager = new TtsTimeDialogManager();
                                    giveDailyDialogManager.showGiveDailyTtsTimeDialog(curActivity, canReadTask);
                                }
                            });
                        } else {
                            postToUi(canReadTask);
                            LOG.APM_D("TTS_免费时长", "配置不展示弹窗");
                            SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_SY, "每日赠送,配置不展示弹窗");
                        }
                    } else {
                        postToUi(canReadTask);
                    }
                } else {
                    postToUi(canReadTask);
                }
            } else {
                postToUi(canReadTask);
                SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送，赠送时长上报返回code != 0," + code);

            }
        } catch (Exception e) {
            postToUi(canReadTask);

            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报返回解析异常,data:" + obj + ",Exception:" + e.getMessage());
            SensorsDataHelper.trackTaskTtsDay(SensorsDataHelper.FLAG_N, "分天或每日赠送，上报返回解析异常," + obj);

        }
    }

    /**
     * 在主线程拉起任务
     *
     * @param runnable
     */
    private void postToUi(Runnable runnable) {
        // Null is accepted so that callers can pass optional callbacks such as onDismiss from
        // tryAddTempDuration.
        if (runnable == null) {
            return;
        }
        PluginRely.runOnUiThread(runnable);
    }

    public void clearServerPrivilege() {
        // Acts only on the server privilege; the video VIP, unlock and timer states stay as they
        // are.
        serverPrivilege.clear();
    }

    public void setListenPaused(boolean paused) {
        // Unlike most timer calls here, this has no null check.
        listenTimeManager.setPaused(paused);
    }

    public void resumeListenTime() {
        listenTimeManager.clearExpired();
    }

    public void setRemainOnUi(int minute) {
        // Posts the minutes to updateRemainDuration on the UI thread, so the timer changes after
        // this method returns.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRemainDuration(minute);

            }
        });
    }

    public void setRemainTimeOnUi(boolean shouldAdd, int minute) {
        // Also deferred to the UI thread; the flag and minutes are passed to the timer unchanged.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listenTimeManager.addTimeMinutes(shouldAdd, minute);
            }
        });
    }

    public void release() {
    }

    public void markTodayGiven() {
        // Marks the key that isGivenToday reads, so reportTimeOver runs at most once a day.
        AdUtil.setTodayCount("SP_KEY_POINT_GIVE_DURATION_TODAY");
    }

    public void flushListenTime() {
        if (listenTimeManager != null) {
            // Asks the timer to send its current values to the panel, and does nothing when the
            // timer is missing.
            listenTimeManager.sendPanelUpdate();
        }
    }

    public void setUnlockState(int unlockResult) {
        // The argument is passed to the store as minutes to add to the unlock window.
        unlockStateStore.addMinutes(unlockResult);
    }

    /**
     * 给定任务白名单
     *
     * @param tasks
     */
    public void updateWhitelist(ArrayList<String> tasks) {
        // The task list is passed to the timer as is, and nothing happens when the timer is
        // missing.
        if (listenTimeManager != null) {
            listenTimeManager.onPayloadUpdate(tasks);
        }
    }

    /**
     * @return
     */
    public boolean isPrivilegedWithOption(boolean needLogin, boolean skipVideoVip) {
        // With skipVideoVip true, only the server privilege is checked, after the optional login
        // gate.
        if (needLogin && (!PluginRely.isLoginSuccess())) {
            return false;
        }
        return hasPrivilege(skipVideoVip);
    }
}
