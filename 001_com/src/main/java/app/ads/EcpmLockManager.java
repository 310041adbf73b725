/*
 * A single shared instance decides whether the ad-based chapter unlock prompt may be offered for a
 * given chapter index and book. isUnlockable reloads the LockConfig from VideoAdHelper's unlock
 * bundle and then runs its gates in a fixed order: privilege switch, new-book protection, config
 * validity, caller flag, book type, VIP time, TTS playback, and today's reading time. Before the
 * start chapter it also applies an ARPU rule that uses a daily usage count persisted in
 * SPHelperTemp and a value sampled by updateArpuValue. setTaskTimer must be called before
 * isUnlockable reaches the reading-time check, and before updateArpuValue, because both use
 * taskTimer without a null check.
 */
package app.ads;

import android.os.Bundle;

import app.privilege.PrivilegeSwitch;
import app.privilege.TtsFreeDurationManager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.core.serializedEpub.bean.LockConfig;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

/**
 * Description: 负责ecpm锁章信息控制判断
 */
public class EcpmLockManager {

    /**
     * Book-type values read from the config; isUnlockable passes TYPE_FIRST only while flag is
     * false, TYPE_SECOND only while flag is true, and TYPE_ANY or any other value regardless of
     * flag.
     */
    public static final int TYPE_ANY = 0;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;


    /**
     * Created eagerly, so every caller shares the same config, flag, timer and ARPU sampling
     * state.
     */
    private static EcpmLockManager INSTANCE = new EcpmLockManager();
    /**
     * Null until loadLockConfig first gets a non-null bundle; after that the same object is
     * overwritten on each reload and is never set back to null.
     */
    private LockConfig lockConfig;
    private ReadDurationTracker taskTimer;
    /**
     * Sampled ECPM per configured ARPU window, set in updateArpuValue and zeroed by
     * resetReadState.
     */
    private float arpuValue;
    private boolean flag;
    /**
     * Today's reading duration in milliseconds at the last ARPU sample, the baseline for measuring
     * the next window.
     */
    private long lastArpuTime;

    private EcpmLockManager() {

    }

    public static EcpmLockManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获得线上控制ecpm弹窗解锁的配置
     */
    private void loadLockConfig() {
        // A null bundle leaves any previously loaded config in place unchanged.
        Bundle bundle = VideoAdHelper.getVideoUnlockData();
        if (bundle != null) {
            if (lockConfig == null) {
                lockConfig = new LockConfig();
            }
            lockConfig.setReadTime(bundle.getLong("readTime"));
            lockConfig.setStartChapterId(bundle.getInt("startChapterId"));
            // Defaults to -1 when absent, so getIntervalTime falls back to its 5 * 60 default.
            lockConfig.setIntervalTime(bundle.getInt("intervalTime", -1));
            lockConfig.setId(bundle.getString("id", ""));
            lockConfig.setBookType(bundle.getInt("supportBookType"));
            lockConfig.setArpuShow(bundle.getBoolean("arpuShow"));
            lockConfig.setArpuTime(bundle.getInt("arpuTime"));
            lockConfig.setArpuMinValue(bundle.getFloat("arpuMinValue"));
            lockConfig.setArpuDailyFrequency(bundle.getInt("arpuDailyFrequency"));

        }
    }

    /**
     * 记录使用
     */
    public void recordUsed() {
        // Increments the persisted count; the count is cleared only by isUnlockable when the
        // stored timestamp falls on a different day.
        SPHelperTemp.getInstance().setInt(KEY_ECPM_LOCK_USED_COUNT, getUsedCount() + 1);
        SPHelperTemp.getInstance().setLong(KEY_ECPM_LOCK_USED_TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * 获取一定的观看间隔
     */
    public long getIntervalTime() {
        if(null == lockConfig){
            return 5*60;
        }

        // A configured value of 0 or -1 yields 300, while 120 yields 120.
        return lockConfig.getIntervalTime()>0? lockConfig.getIntervalTime() : 5 * 60;
    }

    /**
     * 获取使用次数
     */
    private int getUsedCount() {
        return SPHelperTemp.getInstance().getInt(KEY_ECPM_LOCK_USED_COUNT, 0);
    }

    /**
     * 获取使用时间
     */
    public long getUsedTimestamp() {
        // 0 when nothing has been recorded yet, which isUnlockable treats as a different day from
        // today.
        return SPHelperTemp.getInstance().getLong(KEY_ECPM_LOCK_USED_TIMESTAMP, 0);
    }

    private static final String KEY_ECPM_LOCK_USED_COUNT = "key_ecpm_lock_used_count";
    private static final String KEY_ECPM_LOCK_USED_TIMESTAMP = "key_ecpm_lock_used_timestamp";

    public String getId() {
        return lockConfig == null ? "" : lockConfig.getId();
    }

    public String getStartChapterIdText() {
        return lockConfig == null ? "" : String.valueOf(lockConfig.getStartChapterId());
    }

    /**
     * The reading time a lock asks for; above 0 only while a lock config is in force.
     */
    public long getLockTime() {
        return getReadTime();
    }

    /**
     * 获取要求的阅读时长，无配置时为-1
     */
    public long getReadTime() {
        // -1 marks "no config" for callers, including getLockTime.
        if (lockConfig == null) {
            return -1;
        }
        return lockConfig.getReadTime();
    }

    /**
     * 判断什么时间节点需要锁章
     */
    public int getChapterLockState(int chapterId) {
        if (lockConfig != null) {
            // With startChapterId 10, chapter 9 returns 1 and chapter 10 returns 0; without a
            // config every chapter returns 0.
            if (chapterId < lockConfig.getStartChapterId()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 每天使用次数，记录的使用时间不是同一天 重置次数
     */
    private void resetUsedCount() {
        // Only the count is cleared and the timestamp is kept, so this runs again on every check
        // until recordUsed stores a new timestamp.
        SPHelperTemp.getInstance().setInt(KEY_ECPM_LOCK_USED_COUNT, 0);
    }

    /**
     * 判断是否支持解锁弹窗，以下情况不支持：
     * 特权开关关闭、新书保护、配置无效、外部要求解锁、书籍类型不符、
     * 处于vip特权中、当前书籍语音播报播放中、今日阅读时长未达到要求，
     * 以及未到起始章节时不满足arpu条件
     */
    public boolean isUnlockable(int index, BookItem bookItem, boolean chaped) {
        // The config is refreshed only once the switch is open, so while it is closed lockConfig
        // keeps whatever was loaded before.
        if (!PrivilegeSwitch.isPrivilegeSwitchOpen()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "特权开关--关闭状态--不支持解锁");
            }
            return false;
        } else {
            //刷新获得lockConfig
            loadLockConfig();
        }

        // 新书保护出现条件
        boolean isAllow = AdUtil.isShowAdByNewBookProtect(ProxyFactory.createProxy(AdProxy.class),
                "VIDEOUNLOCKAND",
                bookItem != null ? bookItem.mBookID : 0);
        if (!isAllow) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "新书保护机制，隐藏广告");
            }
            return false;
        }

        boolean hasConfig = lockConfig != null && lockConfig.isValidate();
        if (!hasConfig) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为获取配置无效=" + lockConfig);
            }
            return false;
        }

        // A caller that already needs an unlock through another route passes true, and the prompt
        // is then refused.
        if (chaped) {
            LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为外部条件过来需要解锁，如从TTS(有特权或TTS 特权)按钮进来");
            return false;
        }

        int bookType = lockConfig.getBookType();
        switch (bookType) {
            case TYPE_FIRST:
                if (flag) {
                    return false;
                }
                break;
            case TYPE_SECOND:
                if (!flag) {
                    return false;
                }
                break;
            case TYPE_ANY:
            default:
                break;
        }

        if (TtsFreeDurationManager.getInstance().isUnlockAvailable(false)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为 赠送 或 购买 或 解锁类型 vip特权中");
            }
            return false;
        }

        boolean isTtsPlayBook = TTSEntryUtils.isCurrentBookTTSPlaying(bookItem == null ? "" : bookItem.mFile,
                bookItem == null ? 0 : bookItem.mBookID);
        //当前书籍语音播报中，则隐藏广告
        if (isTtsPlayBook) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为TTS播放中");
            }
            return false;
        }

        // Milliseconds are cut to whole seconds and must strictly exceed readTime, so with
        // readTime 600 a session of 600999 ms (600 s) still fails and 601000 ms passes.
        long sessionTodayDurationSec = taskTimer.getSessionTodayDuration() / 1000;
        boolean validReadTime = sessionTodayDurationSec > lockConfig.getReadTime();
        if (!validReadTime) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为时间未达到，今日阅读时间为:"+taskTimer.getSessionTodayDuration()/1000
                +",要求时长为:"+lockConfig.getReadTime());
            }
            return false;
        }


        //未到起始章节时按arpu条件判断
        boolean unlock = index >= lockConfig.getStartChapterId();
        //是否支持arpu
        if (!unlock) {
            if (index < 0) {
                return false;
            }
            //未开启
            if (!lockConfig.isArpuShow()) {
                return false;
            }

            int arpuDailyFrequency = lockConfig.getArpuDailyFrequency();

            //重置
            if (!DATE.isSameDayOfMillis(System.currentTimeMillis(), getUsedTimestamp())) {
                resetUsedCount();
            }

            //达到次数
            if (getUsedCount() >= arpuDailyFrequency) {
                return false;
            }

            //阅读时长小于配置的分钟数
            if (taskTimer.getTodayDuration() < lockConfig.getArpuTime() * 1000 * 60) {
                return false;
            }
            //更新arpu值
            updateArpuValue();

            //超过了阈值
            if (arpuValue > lockConfig.getArpuMinValue() * 1000) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the sampling baseline, the value and the stored ECPM for the same slot that
     * updateArpuValue reads.
     */
    public void resetReadState() {
        lastArpuTime = 0;
        arpuValue = 0;
        VideoAdHelper.resetEcpm("ecpm_mix_page_readend");
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setTaskTimer(ReadDurationTracker taskTimer) {
        this.taskTimer = taskTimer;
    }

    /**
     * 阅读时长每达到配置的分钟数，按单位时长换算一次中插ecpm数据
     */
    public void updateArpuValue() {
        long now = taskTimer.getTodayDuration();

        long readTime = now - lastArpuTime;
        // Unlike isUnlockable, this loads the config only when none is held yet.
        if (lockConfig == null) {
            loadLockConfig();
            if (lockConfig == null) {
                return;
            }
        }
        // Returning here keeps both lastArpuTime and arpuValue, so the window keeps growing until
        // it reaches arpuTime minutes.
        if (readTime < lockConfig.getArpuTime() * 1000 * 60) {
            return;
        }
        // The baseline moves even if the ECPM bundle turns out to be null, so that window is used
        // up without changing arpuValue.
        lastArpuTime = now;
        // Number of arpuTime windows elapsed: arpuTime 5 with readTime 750000 ms gives 2.5, and an
        // ECPM count of 30 then gives arpuValue 12; Math.max avoids dividing by zero when arpuTime
        // is 0.
        float min = readTime * 1.0f / (Math.max(lockConfig.getArpuTime(), 1) * 1000 * 60);
        Bundle bundle = VideoAdHelper.getEcpmBundle("ecpm_mix_page_readend");
        if (bundle != null) {
            float num = bundle.getFloat("command_action_get_ecpm_num");

            arpuValue = num / min;
            // The slot is cleared after being read, matching the reset done in resetReadState.
            VideoAdHelper.resetEcpm("ecpm_mix_page_readend");
        }

    }

}
