/*
 * Measures how long a book is read, listened to or played in one session, using SystemClock
 * uptime, and reports each measured slice as a reading_time event. start and pause fold running
 * spans into mSavedDuration. endSession, onVisibilityChanged and a start after more than an hour
 * of pause call reportEvent, which builds the event map, passes the slice to the listeners and
 * TaskMgr, and adds it to the day totals. Offline time is tracked alongside through
 * mNetInValidBeginTime and mNetInValidSavedDuration. The static activeSessions list, joined in
 * start and left in endSession, lets the static getters, endAllSessions and onSourceChanged reach
 * every live session.
 */
package com.torbedor.iReader.task;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.ReadTimeDatabase;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;

import app.belvera.BookStatsHelper;
import app.event.EventNames;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 阅读时长统计工具
 * <p>
 * 用于统计不同场景下的阅读时长（文字阅读、TTS、有声阅读等），
 * 支持会话级别的时长统计，并在特定条件下自动上报埋点。
 * </p>
 * <p>
 * 使用示例：
 * <pre>
 * ReadDurationTracker session = ReadDurationTracker.create()
 *     .setBookId("123")
 *     .setReadType(ReadDurationTracker.READ_TYPE_TEXT)
 *     .setBookType("txt");
 *
 * session.start();
 * // ... 阅读过程 ...
 * session.pause();  // 暂停计时
 * // ... 继续阅读 ...
 * session.start();  // 继续计时
 * // ... 结束阅读 ...
 * session.endSession(false); // 生成并上报事件
 * </pre>
 * </p>
 *
 */
public class ReadDurationTracker implements ReadSession {


    /**
     * Told of start, pause and each reported slice; timeSlotListener also gets the slice, and both
     * are called before the event is sent.
     */
    private ReadStateListener stateListener;
    private TimeSlotListener timeSlotListener;
    /**
     * readType takes these values; it decides which static totals include a session, and
     * READ_TYPE_TEXT sessions stop counting while the app is in the background.
     */
    public static final String READ_TYPE_LOCAL = "local";
    public static final String READ_TYPE_ONLINE = "online";
    public static final String READ_TYPE_PLAY = "play";
    public static final String READ_TYPE_TEXT = "read";
    public static final String READ_TYPE_TTS = "TTS";
    public static final String READ_TYPE_CLUB = "club"; //会员书籍
    public static final String READ_TYPE_LISTEN = "listen";

    /**
     * Defaults to "0"; resetState and start restore "0" when it is empty, and an id of "0" makes
     * getBookSha hash the file name instead.
     */
    public String bookId = "0";

    /**
     * Read only by getBookSha, and only when bookId is empty or "0".
     */
    private String mFilePath = ""; // 文件路径

    public static final int NET_INVALID_THRESHOLD_MS = 10000;

    /**
     * 按加入顺序保存的章节 id
     */
    public Set<String> chapterIds = new LinkedHashSet();

    /**
     * resetState clears bookType, while readType, playType and programId stay across sessions.
     */
    public String bookType = "";
    public String readType = "";
    public String playType = "";
    public String programId = "";

    /**
     * -1 means no source: src is left out of the event, and onNetStateChanged treats -1 as the
     * network being lost.
     */
    public int source = -1;

    /**
     * 打开书籍开始计时的时间戳
     */
    public volatile long mOpenBookBeginTime = 0;
    /**
     * 本次开始计时的相对时间（过程中会重置），0 表示未在计时
     */
    public volatile long mBeginTime = 0;
    /**
     * 暂停前累计的时长
     */
    public volatile long mSavedDuration = 0;
    /**
     * 每次 网络异常 时间戳 （单次 ）
     */
    public long mNetInValidBeginTime = 0;
    /**
     * 网络异常专用 mSavedDuration（单次 网络异常 的累计时长）
     */
    public long mNetInValidSavedDuration = 0;

    /**
     * 单次上报的阅读时长
     */
    public long mReadDuration = 0;
    /**
     * 每次暂停时记录时间戳 用于判断 是否超过一小时
     */
    public long mPauseTime = 0;

    /**
     * 开始记录时 系统获取的今日 累计统计的阅读数据
     */
    public long mTodayReadDurationBeginReport = 0; // 同一天累计数据

    /**
     * This book's time today in ms, loaded from ReadTimeDatabase seconds and grown by each
     * reported slice in buildEventMap.
     */
    public long curBookTodayReadDurationBeginReport = 0; // 书籍 累计时间 （同一天 同一本书）

    /**
     * Sum of every slice reportEvent has sent since init; resetState leaves it alone, so
     * getTodayDuration keeps counting across endSession.
     */
    public long mReportedReadDuration = 0; // 已经上报过的 阅读时间

    /**
     * Sub-second ms of each slice, e.g. a 12,345 ms slice adds 345; it is only zeroed in start
     * when the day total is reloaded.
     */
    public long mReminder = 0; // 不足一秒部分

    /**
     * Example: a pause at 1,000,000 ms uptime and a start at 4,700,000 are 3,700,000 ms apart,
     * which is over the 3,600,000 limit; 0 means no pause recorded since resetState.
     */
    private boolean isBeyondOneHour(long pauseTime) {
        return pauseTime != 0 && (getCurrentTime() - pauseTime) > (1 * 60 * 60 * 1000);
    }

    /**
     * Uptime milliseconds do not follow wall-clock changes and do not advance in deep sleep, so
     * every span here is a difference of this clock, never of wall time.
     */
    private long getCurrentTime() {
        return SystemClock.uptimeMillis();
    }


    /**
     * Only READ_TYPE_TEXT counts as a text book, and start and onVisibilityChanged stop counting
     * such sessions while the app is in the background.
     */
    private boolean isTextBook() {
        return READ_TYPE_TEXT.equals(readType);
    }

    /**
     * A null map logs the whole state via toString at warning level; a non-null map is logged at
     * error level instead.
     */
    private void LOGI(String msg, Map eventMap) {
        if (eventMap == null) {
            LOG.APM_W(LOG.DJ_APM_READ_DURATION, getReadTypeForLog() + ", " + msg + "-->\n" + toString());
        } else {
            LOG.APM_E(LOG.DJ_APM_READ_DURATION, getReadTypeForLog() + ", " + msg + "-->\n" + eventMap.toString());
        }
    }

    private String getReadTypeForLog() {
        return ! TextUtils.isEmpty(this.readType) ? this.readType : "未知";
    }


    /**
     * Pushes a source change to every live session; a call with the same value is ignored, so it
     * does not settle and reopen the offline span.
     */
    public static void onSourceChanged(int oldSource, int newSource) {
        if (oldSource != newSource) {
            for (ReadDurationTracker session : activeSessions) {
                if (session != null) {
                    session.onNetStateChanged(newSource);
                }
            }
        }
    }

    /**
     * Settles any open offline span first, so it counts up to now; a new span opens only when the
     * new source is -1. Example: offline opened at 20,000 and the source changes at 26,000, so
     * 6,000 ms is added.
     */
    private void onNetStateChanged(int source) {
        long curTime = getCurrentTime();
        accumulateNetInvalidTime(curTime);

        // 未在计时的就不计算网络异常时长
        if (source == -1 && isInReading()) {
            mNetInValidBeginTime = curTime;
        }
    }

    private boolean isNetInvalidLongEnough(long curTime) {
        return curTime >= NET_INVALID_THRESHOLD_MS;
    }

    /**
     * Adds now minus the span start, e.g. 8,000 − 5,000 adds 3,000, then always clears the start
     * so a second call adds nothing; a start of 0 means no span is open.
     */
    private void accumulateNetInvalidTime(long curTime) {
        if (mNetInValidBeginTime > 0 && curTime > 0) {
            mNetInValidSavedDuration += (curTime - mNetInValidBeginTime);
        }
        mNetInValidBeginTime = 0;
    }

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so endAllSessions can call endSession, which
     * removes from this list, inside its own loop.
     */
    private static List<ReadDurationTracker> activeSessions = new CopyOnWriteArrayList<>();

    public ReadDurationTracker setFilePath(String path) {
        mFilePath = path;
        return this;
    }

    /**
     * Sessions are only built here; the constructor runs init, which clears state and loads
     * today's total from PluginRely.
     */
    public static ReadDurationTracker create() {
        return new ReadDurationTracker();
    }

    private ReadDurationTracker() {
        init();
    }

    public ReadDurationTracker setBookId(String bookId) {
        this.bookId = bookId;

        // Loaded once: a value already above 0 is kept, and an empty or "0" id never queries the
        // database. The stored figure is in seconds, hence the ×1000.
        if (curBookTodayReadDurationBeginReport <= 0 && !TextUtils.isEmpty(bookId) && !"0".equals(this.bookId)) {
            curBookTodayReadDurationBeginReport = ReadTimeDatabase.getInstance().getTodayAccumulateDuration(this.bookId) * 1000L;
        }
        return this;
    }

    public ReadDurationTracker setSource(int source) {
        this.source = source;
        return this;
    }

    public ReadDurationTracker setBookType(String bookType) {
        this.bookType = bookType;
        return this;
    }

    public ReadDurationTracker setStateListener(ReadStateListener readStateListener) {
        this.stateListener = readStateListener;
        return this;
    }

    public ReadDurationTracker setTimeSlotListener(TimeSlotListener timeSlotListener) {
        this.timeSlotListener = timeSlotListener;
        return this;
    }

    public ReadDurationTracker setReadType(String readType) {
        this.readType = readType;
        return this;
    }

    /**
     * realTime picks the route in reportEvent: a single readTimeRt event instead of the two
     * non-realtime calls.
     */
    public ReadDurationTracker setRealTime(boolean isRealTime) {
        this.realTime = isRealTime;
        return this;
    }

    private boolean realTime;

    public boolean isRealTime() {
        return this.realTime;
    }

    /**
     * Loads only while the field is 0 or below, so a total already grown by reported slices is not
     * overwritten; the fetched value is scaled by 1000 to match the ms fields.
     */
    public void initTodayReadDuration() {
        // 每日会重置的：其实统计的是 全部阅读数据 的最新数值
        if (mTodayReadDurationBeginReport <= 0) {
            long todayTime = PluginRely.getTodayReadingTime();
            mTodayReadDurationBeginReport = todayTime * 1000;
        }
    }

    public synchronized boolean isInReading() {
        // 当前是否正在计时
        return mBeginTime != 0;
    }

    /**
     * 结束所有阅读会话
     */
    public static void endAllSessions() {
        // 在当前时间结束所有活跃会话
        for (ReadDurationTracker session : activeSessions) {
            // true makes each report carry crash_mark.
            if (session != null) {
                session.endSession(true);
            }
        }
    }

    @Override
    public synchronized void start() {
        // A text book opened while the app is in the background never starts timing; if timing is
        // running anyway, it is stopped without adding the running span to mSavedDuration.
        if (isTextBook() && !APP.sIsFontground) {
            LOGI("start : 阅读文字书，在后台不统计阅读时长", null);
            if (mBeginTime == 0) {
                return;
            }
            LOGI("start : 阅读文字书，此时在后台，但是mBeginTime不等于0 ，已经强制置为0", null);
            mBeginTime = 0;
            return;
        }

        // Repeated start calls while timing do nothing, so mBeginTime keeps the first start.
        if (this.isInReading()) {
            // 起始时间 不为空 代表目前正在计算阅读时长
            return;
        }

        LOGI(" 1. start:  inInReading ？ " + isInReading(), null);
        LOGI(" 2. start:  isBeyondOneHour ？ " + isBeyondOneHour(mPauseTime) + " pauseTime " + mPauseTime + " mOpenBookBeginTime " + mOpenBookBeginTime, null);

        // 判断当期 距离 上一次 中断 时间 是否 大于1小时
        if (isBeyondOneHour(mPauseTime)) {
            // 大于1小时，即上报前一个事件
            endSession(false);
        }

        // 不为0 说明已经开始过 不用初始化
        if (0 == mOpenBookBeginTime) {
            // Set only on the first start after a reset, so begintime in the event is when the
            // session began, not the latest resume; the endSession above resets it, so a restart
            // after a long pause gets a new begin time.
            mOpenBookBeginTime = DATE.getFixedTimeStamp();
        }

        // 仅暂存当前 相对时间
        mBeginTime = getCurrentTime();
        LOGI(" 3. start:  mOpenBookBeginTime " + mOpenBookBeginTime + " mBeginTime被赋值为 " + mBeginTime, null);

        // If the network is already down, the offline span opens at the same moment as timing.
        if (NetUtil2.isNetInvalid()) {
            mNetInValidBeginTime = mBeginTime;
        }

        // mReminder is zeroed together with the reload, so the sub-second remainder starts fresh
        // with each reloaded day total.
        if (mTodayReadDurationBeginReport <= 0) {
            // 每日会重置的：其实统计的是 今日阅读数据 的最新数值
            long todayTime = PluginRely.getTodayReadingTime();
            mTodayReadDurationBeginReport = todayTime * 1000;
            mReminder = 0;

        }

        // A second chance to load the book's day figure, for when setBookId ran before the id was
        // known or the lookup gave 0.
        if (curBookTodayReadDurationBeginReport <= 0) {
            if (!TextUtils.isEmpty(bookId) && !"0".equals(bookId)) {
                curBookTodayReadDurationBeginReport = ReadTimeDatabase.getInstance().getTodayAccumulateDuration(bookId) * 1000L;
            }
        }

        if (TextUtils.isEmpty(bookId)) {
            bookId = "0";
        }

        // The contains check keeps one entry per session, however many times start is called.
        if (!activeSessions.contains(this)) {
            activeSessions.add(this);
        }

        if (stateListener != null) {
            stateListener.onStart();
        }

        LOGI(" 4. start: mBeginTime被赋值为 " + mBeginTime + " mTodayReadDurationBeginReport " + mTodayReadDurationBeginReport + " curBookTodayReadDurationBeginReport " + curBookTodayReadDurationBeginReport, null);
    }

    /**
     * 暂停计时
     */
    @Override
    public synchronized void pause() {
        // mPauseTime is stamped even when not timing, so the one-hour test in start measures from
        // the latest pause call.
        mPauseTime = getCurrentTime();
        LOGI(" 1. pause mBeginTime == 0 ? " + (mBeginTime == 0) + " pauseTime " + mPauseTime, null);
        if (0 == mBeginTime) return;
        // Example: mBeginTime 10,000 and a pause at 25,000 add 15,000 ms to mSavedDuration.
        long lastDuration = mPauseTime - mBeginTime;
        // 记录 暂停前的时长
        mSavedDuration += lastDuration;
        LOGI(" 2. pause mSavedDuration " + mSavedDuration + " lastDuration " + lastDuration, null);

        // With mBeginTime cleared, getCurrentDuration returns mSavedDuration alone until the next
        // start.
        mBeginTime = 0;
        // 记录 网络异常阶段 时长
        accumulateNetInvalidTime(mPauseTime);

        if (stateListener != null) {
            stateListener.onPause();
        }
    }

    @Override
    public void init() {
        // resetState keeps bookId, readType and the day totals, so init additionally zeroes
        // mReportedReadDuration and loads the day total if it is missing.
        resetState();

        mReportedReadDuration = 0;
        // 初始化 今日 累计阅读时长
        initTodayReadDuration();
    }

    @Override
    public synchronized void endSession(boolean isOnCrash) {
        LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeForLog() + " ,event1 isOnCrash " + isOnCrash);
        // The report must come before resetState, since buildEventMap reads mOpenBookBeginTime,
        // the running span and chapterIds, which resetState clears.
        reportEvent(isOnCrash);

        activeSessions.remove(this);
        resetState();
    }

    /**
     * A background text book ends the session outright. Otherwise the slice so far is reported and
     * counting restarts from now: the saved and offline totals are zeroed and mBeginTime moves
     * forward. mOpenBookBeginTime is kept, so later events share the same begintime.
     */
    public synchronized void onVisibilityChanged() {
        if (!APP.sIsFontground && isTextBook()) {
            LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeForLog() + " , 此时应用在后台，调用event1");
            // 应用处于后台 且正在阅读文字书
            this.endSession(false);
        } else {
            LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeForLog() + " ,此时应用在前台 或者 非文字书阅读，调用 event2");
            // 应用在前台 或者 非文字书阅读
            this.reportEvent(false);
            mSavedDuration = 0; // 清零
            mNetInValidSavedDuration = 0;
            // When paused, mBeginTime stays 0 and the next start opens a fresh span.
            if (isInReading()) {
                // 当 处于阅读中时： mBeginTime ！=0
                // 重置 初始时间
                mBeginTime = getCurrentTime();
                LOGI("event2: mBeginTime被赋值为 " + mBeginTime, null);
                if (NetUtil2.isNetInvalid()) {
                    mNetInValidBeginTime = mBeginTime;
                }
            }
        }
    }

    public ReadDurationTracker addChapterId(String chapterId) {
        // Empty ids are dropped, and a duplicate keeps its first position in the set.
        if (!TextUtils.isEmpty(chapterId)) this.chapterIds.add(chapterId);
        return this;
    }

    public ReadDurationTracker setBookWithChapter(String bookId, String chapterId) {
        this.setBookId(bookId);
        this.addChapterId(chapterId);
        return this;
    }

    public ReadDurationTracker setPlayInfo(String soundType, String soundId) {
        this.playType = soundType; // 播放类型
        this.programId = soundId; // 节目 id
        return this;
    }

    /**
     * Clears the timing, offline and pause state, bookType, source and chapters. bookId, readType,
     * the play info, the listeners and the day totals survive into the next session.
     */
    public synchronized void resetState() {
        LOGI("clear", null);
        mOpenBookBeginTime = 0;
        mBeginTime = 0;
        mSavedDuration = 0;
        mNetInValidBeginTime = 0;
        mNetInValidSavedDuration = 0;
        mPauseTime = 0;

        if (TextUtils.isEmpty(bookId)) { // 空的话 给默认值 0
            bookId = "0";
        }
        bookType = "";
        source = -1;
        chapterIds.clear();
    }

    /**
     * 上报事件
     *
     * @param isOnCrash 是否为崩溃触发
     */
    private void reportEvent(boolean isOnCrash) {
        // A null map means nothing to report (never started, or no positive time), and then the
        // listeners, events and TaskMgr are all skipped. TaskMgr gets whole seconds, so 12,999 ms
        // counts as 12.
        Map<String, String> eventMap = buildEventMap(isOnCrash);
        if (eventMap != null) {
            if (this.timeSlotListener != null) {
                this.timeSlotListener.onTimeSlotFinish(mReadDuration);
            }

            if (this.stateListener != null) {
                this.stateListener.onTimeSlotFinish(mReadDuration);
            }

            if (this.realTime) {
                LOGI("event-realtime", eventMap);
                BEvent.event(EventNames.readTimeRt, true, "reading_time", eventMap, true, null);
            } else {
                // A non-realtime slice goes out twice: once with a null event name and once as
                // readTime.
                BEvent.event(null, false, "reading_time", eventMap, false, null);
                BEvent.event(EventNames.readTime, true, "reading_time", eventMap, false, null, true);
                LOGI("event-notRealTime", eventMap);
            }
            // 记录任务进度
            TaskMgr.getInstance().addReadTask(bookId, bookType, (int) (mReadDuration / 1000), readType);
            if (PluginRely.isDebuggable()) {
                LOG.D("today_read_duration", "event: " + (int) (mReadDuration / 1000) + "\n" + Log.getStackTraceString(new Throwable()));
            }
            // Only slices that were sent are added here.
            mReportedReadDuration += mReadDuration;
        } else {
            LOG.APM_I(LOG.DJ_APM_READ_DURATION, getReadTypeForLog() + " , eventMap is null ");
        }
    }

    /**
     * Settles the offline span and takes the session's current duration as the slice. Only a
     * positive slice is added to both day totals and the remainder. The map holds ms values as
     * strings and the chapters as a comma list.
     */
    private HashMap<String, String> buildEventMap(boolean isOnCrash) {
        LOGI(" 1. buildEventMap: isOnCrash = " + isOnCrash + " mOpenBookBeginTime == 0 ? " + (mOpenBookBeginTime == 0) + " mOpenBookBeginTime " + mOpenBookBeginTime, null);
        if (0 == mOpenBookBeginTime) {
            // 尚未开始计时
            return null;
        }

        long curTime = getCurrentTime();

        // 网络时长 累计结算
        accumulateNetInvalidTime(curTime);

        // Includes the running span when timing, so a report in mid-reading counts up to now
        // without stopping the clock.
        mReadDuration = getCurrentDuration();
        LOGI(" 2. buildEventMap: getCurrentTime() = " + getCurrentTime() + " mReadDuration " + mReadDuration, null);

        if (0 >= mReadDuration) {
            // 不大于0 直接不上报
            return null;
        }

        mTodayReadDurationBeginReport += mReadDuration;
        curBookTodayReadDurationBeginReport += mReadDuration;

        mReminder += (mReadDuration % 1000);

        HashMap<String, String> newBehaviorEventMap = new HashMap<String, String>();
        newBehaviorEventMap.put("begintime", String.valueOf(mOpenBookBeginTime));// 开始阅读时间
        newBehaviorEventMap.put("readtime", String.valueOf(mReadDuration));
        newBehaviorEventMap.put("book_id", bookId);
        newBehaviorEventMap.put("booksha", getBookSha());
        newBehaviorEventMap.put("tg", bookType);
        newBehaviorEventMap.put("type", readType);// 阅读方式
        newBehaviorEventMap.put("cid", joinChapterIds());// 阅读章节

        // 离线时长（毫秒）
        newBehaviorEventMap.put("offlinereadtime", String.valueOf(mNetInValidSavedDuration));
        // BookStatsHelper is handed the map after the base fields are in place.
        BookStatsHelper.forBook(bookId).fillEventParams(newBehaviorEventMap);

        // src is left out while source has its default of -1.
        if (source != -1) {
            newBehaviorEventMap.put("src", String.valueOf(source));
        }

        if (isOnCrash) {
            newBehaviorEventMap.put("crash_mark", "true");
        }

        // Audio sessions (a play type is set) also get an eff_play click event. listen replaces
        // cid with programId, club sets biz_type to knowledge_pay, and any other read type sends
        // no biz_type.
        if (!TextUtils.isEmpty(this.playType)) {
            newBehaviorEventMap.put("play_type", this.playType);
            ArrayMap<String, String> tempMap = new ArrayMap<>();
            if (READ_TYPE_CLUB.equals(readType)) { // 会员书籍
                tempMap.put("biz_type", "knowledge_pay");
            } else if (READ_TYPE_LISTEN.equals(readType)) {
                newBehaviorEventMap.put("cid", this.programId); // 单独处理
                tempMap.put("biz_type", "treader");
            }
            tempMap.put("page_type", "detail");
            tempMap.put("page_key", bookId);
            tempMap.put("cli_res_type", "eff_play");
            tempMap.put("play_mode", this.playType);
            tempMap.put("cli_res_id", this.programId);
            BEvent.clickEvent(tempMap, true, null);
        }

        return newBehaviorEventMap;
    }

    private String getBookSha() {
        // An empty id, or "0" in any case, makes the file name of mFilePath the thing that is
        // hashed instead of the id.
        return (TextUtils.isEmpty(bookId) || bookId.equalsIgnoreCase("0")) ? BookIdHasher.getSha(FILE.getName(mFilePath)) :
                BookIdHasher.getSha(bookId);
    }

    /**
     * Joins in insertion order, e.g. chapters added as "12" then "15" give "12,15"; no chapters
     * give "".
     */
    private String joinChapterIds() {

        int size = this.chapterIds.size();
        if (size == 0) return "";

        StringBuilder builder = new StringBuilder();

        String[] cids = chapterIds.toArray(new String[size]);

        for (int i = 0; i < cids.length; i++) {
            String cid = cids[i];
            if (i != 0) builder.append(",");// 第一次以外添加逗号
            builder.append(cid);
        }
        return builder.toString();
    }


    /**
     * Slices already sent since init, plus the part not yet sent.
     */
    public long getTodayDuration() {
        return mReportedReadDuration + getCurrentDuration();
    }


    /**
     * The day total loaded at start, already grown by each report, plus the part not yet sent; the
     * static text and per-book getters use it.
     */
    public long getSessionTodayDuration() {
        return mTodayReadDurationBeginReport + getCurrentDuration();
    }

    /**
     * The same as the method above, for this book only.
     */
    public long getCurBookTodayDuration() {
        return curBookTodayReadDurationBeginReport + getCurrentDuration();
    }

    /**
     * Not wrapped at 1,000; it keeps growing until start reloads the day total.
     */
    public long getRemainderMillis() {
        return mReminder;
    }

    /**
     * 当前时间 没有/正在 计时(累计阅读时长+当前阅读时长)
     */
    public long getCurrentDuration() {
        // Example: saved 20,000, mBeginTime 50,000, now 53,000 gives 23,000 ms; when paused, the
        // result is mSavedDuration alone.
        if (mBeginTime == 0) {
            //最小是0
            return mSavedDuration;
        } else {
            long curTime = getCurrentTime(); //现在时间
            return curTime - mBeginTime + mSavedDuration;
        }
    }

    // 获取今日 全部文字书 的 阅读时长
    public long getTodayTextDuration() {
        long todayReadTime = 0;
        // Reads only the static list, so the result is the same whichever instance it is called
        // on.
        for (ReadDurationTracker readDurationInfo : activeSessions) {
            if (readDurationInfo != null) {
                if (READ_TYPE_TEXT.equals(readDurationInfo.readType)) {
                    long sessionDuration = readDurationInfo.getCurrentDuration();

                    // Each live session is cut to whole seconds, e.g. 12,800 ms counts as 12,000,
                    // like the stored figure added below, which is scaled up from seconds.
                    todayReadTime += ((sessionDuration / 1000) * 1000);
                }
            }
        }
        long todayTextTime = Util.getTodayReadDurationByType(READ_TYPE_TEXT);
        todayTextTime *= 1000;

        if (PluginRely.isDebuggable())
            LOG.I("today_read_duration", "获取 本机今日 文字书类型阅读时长: 内存中时长是：" + todayReadTime + "ms---已经存到数据库的是：" + todayTextTime + "ms---共计：" + (todayTextTime + todayReadTime) / 1000 + " 秒");

        return todayTextTime + todayReadTime;
    }

    // 获取今日 全部听书 的 阅读时长
    public long getTodayListenAndTtsDuration() {
        long todayReadTime = 0;
        for (ReadDurationTracker readDurationInfo : activeSessions) {
            if (readDurationInfo != null) {
                // The same rounding applies here, over TTS and listen sessions, and the stored
                // listen and TTS time is added.
                if (READ_TYPE_TTS.equals(readDurationInfo.readType) || READ_TYPE_LISTEN.equals(readDurationInfo.readType)) {
                    long sessionDuration = readDurationInfo.getCurrentDuration();

                    todayReadTime += ((sessionDuration / 1000) * 1000);
                }
            }
        }
        long todayListenTime = Util.getTodayReadDurationByType(READ_TYPE_LISTEN, READ_TYPE_TTS);
        todayListenTime *= 1000;

        if (PluginRely.isDebuggable())
            LOG.I("today_read_duration", "获取 本机今日 听书类型阅读时长: 内存中时长是：" + todayReadTime + "ms---已经存到数据库的是：" + todayListenTime + "ms---共计：" + (todayListenTime + todayReadTime) / 1000 + " 秒");

        return todayListenTime + todayReadTime;
    }

    // 获取今日 全部看剧 的 阅读时长
    public long getTodayPlayDurationTotal() {
        // Gives the same result as the static getTodayPlayDuration: play sessions rounded down to
        // whole seconds, plus the stored play time.
        long todayReadTime = 0;
        for (ReadDurationTracker readDurationInfo : activeSessions) {
            if (readDurationInfo != null) {
                if (READ_TYPE_PLAY.equals(readDurationInfo.readType)) {
                    long sessionDuration = readDurationInfo.getCurrentDuration();

                    todayReadTime += (sessionDuration / 1000) * 1000;
                }
            }
        }

        long todayPlayTime = Util.getTodayReadDurationByType(READ_TYPE_PLAY);
        todayPlayTime *= 1000;

        if (PluginRely.isDebuggable())
            LOG.I("today_read_duration", "获取 本机今日 看剧类型阅读时长: 内存中时长是：" + todayReadTime + "ms---已经存到数据库的是：" + todayPlayTime + "ms---共计：" + (todayPlayTime + todayReadTime) / 1000 + " 秒");

        return todayPlayTime + todayReadTime;
    }

    @Override
    public String toString() {
        return "ReadDuration{mOpenBookBeginTime=" + mOpenBookBeginTime + ", mBookId='" + bookId + "', mProgramId='" + programId + "', mBookType='"
                + bookType + "', mReadType='" + readType + "', mPlayType='" + playType + "', mBeginTime=" + mBeginTime + ", mSavedDuration=" + mSavedDuration
                + ", mReadDuration=" + mReadDuration + ", mPauseTime=" + mPauseTime + ", mChapterSet=" + chapterIds + ", mNetInValidBeginTime=" + mNetInValidBeginTime
                + ", mNetInValidSavedDuration=" + mNetInValidSavedDuration + ", mTodayReadDurationBeginReport=" + mTodayReadDurationBeginReport
                + ", curBookTodayReadDurationBeginReport=" + curBookTodayReadDurationBeginReport + ", isNetInvalid = " + NetUtil2.isNetInvalid() + "}";
    }


    // ==================================================今日统计 静态==================================================


    public static long getTodayReadDuration() {
        // No stored figure is added: each text session's getSessionTodayDuration already starts
        // from the day total loaded at start.
        long todayReadTime = 0;
        for (ReadDurationTracker readDurationInfo : activeSessions) {
            if (readDurationInfo != null) {
                if (READ_TYPE_TEXT.equals(readDurationInfo.readType)) {
                    todayReadTime += readDurationInfo.getSessionTodayDuration();
                }
            }
        }

        return todayReadTime;
    }

    /**
     * Listen sessions for this book add their session day totals, and the book's stored listen
     * seconds are added as ms.
     */
    public static long getTodayListenDurationForBook(String bookId) {
        long todayReadTime = 0;
        for (ReadDurationTracker readDurationInfo : activeSessions) {
            if (PluginRely.isDebuggable() && readDurationInfo != null)
                LOG.D("getTodayListenDurationForBook ", "bookId  ： " + readDurationInfo.bookId +
                        "\n" +
                        "  duration.mReadType   ： " + readDurationInfo.readType +
                        "\n" +
                        "  累计阅读时长   ： " + readDurationInfo.getSessionTodayDuration());
            if (readDurationInfo != null && readDurationInfo.bookId.equals(bookId)) {
                if (READ_TYPE_LISTEN.equals(readDurationInfo.readType)) {
                    todayReadTime += readDurationInfo.getSessionTodayDuration();
                }
            }
        }

        // 已经存入数据库的
        int todayReadTimeFromDb = Util.getTodayListenReadingTimeForBook(bookId);

        todayReadTime += todayReadTimeFromDb * 1000;
        return todayReadTime;
    }

    public static long getTodayPlayDuration() {
        long todayReadTime = 0;
        for (ReadDurationTracker readDurationInfo : activeSessions) {
            if (readDurationInfo != null) {
                if (READ_TYPE_PLAY.equals(readDurationInfo.readType)) {
                    long sessionDuration = readDurationInfo.getCurrentDuration();

                    todayReadTime += ((sessionDuration / 1000) * 1000);
                }
            }
        }
        long todayPlayTime = Util.getTodayReadDurationByType(READ_TYPE_PLAY);
        todayPlayTime *= 1000;

        if (PluginRely.isDebuggable())
            LOG.I("today_read_duration", "获取 本机今日 看剧类型阅读时长: 内存中时长是：" + todayReadTime + "ms---已经存到数据库的是：" + todayPlayTime + "ms---共计：" + (todayPlayTime + todayReadTime) / 1000 + " 秒");

        return todayPlayTime + todayReadTime;
    }


    /**
     * Unlike the rounded getters, live TTS and listen sessions add their exact ms here, plus the
     * stored listen time.
     */
    public static long getTodayTtsOrListenDuration() {
        long todayReadTime = 0;
        for (ReadDurationTracker readDurationInfo : activeSessions) {
            if (readDurationInfo != null) {
                if (READ_TYPE_TTS.equals(readDurationInfo.readType) || READ_TYPE_LISTEN.equals(readDurationInfo.readType)) {
                    todayReadTime += readDurationInfo.getCurrentDuration();
                }
            }
        }

        // 已经存入数据库的
        int todayReadTimeFromDb = Util.getTodayListenReadingTime();

        todayReadTime += todayReadTimeFromDb * 1000;
        return todayReadTime;
    }

    /**
     * Counts TTS or listen sessions for this book, plus the book's stored listen time.
     */
    public static long getTodayTtsListenDurationForBook(String bookId) {
        long todayReadTime = 0;
        for (ReadDurationTracker readDurationInfo : activeSessions) {
            if (PluginRely.isDebuggable() && readDurationInfo != null)
                LOG.D("TTS_Voice_duration", "bookId  ： " + readDurationInfo.bookId +
                        "\n" +
                        "  duration.mReadType   ： " + readDurationInfo.readType +
                        "\n" +
                        "  累计阅读时长   ： " + readDurationInfo.getSessionTodayDuration());
            if (readDurationInfo != null && readDurationInfo.bookId.equals(bookId)) {
                if (READ_TYPE_TTS.equals(readDurationInfo.readType) || READ_TYPE_LISTEN.equals(readDurationInfo.readType)) {
                    todayReadTime += readDurationInfo.getSessionTodayDuration();
                }
            }
        }

        // 已经存入数据库的
        int todayReadTimeFromDb = Util.getTodayListenReadingTimeForBook(bookId);

        todayReadTime += todayReadTimeFromDb * 1000;
        return todayReadTime;
    }


    /**
     * Only TTS sessions count from memory, but the stored part is the same per-book listen figure
     * that getTodayListenDurationForBook uses.
     */
    public static long getTodayTtsDurationForBook(String bookId) {
        long todayReadTime = 0;
        for (ReadDurationTracker readDurationInfo : activeSessions) {
            if (PluginRely.isDebuggable() && readDurationInfo != null)
                LOG.D("getTodayTTSReadDurationForBook ", "bookId  ： " + readDurationInfo.bookId +
                        "\n" +
                        "  duration.mReadType   ： " + readDurationInfo.readType +
                        "\n" +
                        "  累计阅读时长   ： " + readDurationInfo.getSessionTodayDuration());
            if (readDurationInfo != null && readDurationInfo.bookId.equals(bookId)) {
                if (READ_TYPE_TTS.equals(readDurationInfo.readType)) {
                    todayReadTime += readDurationInfo.getSessionTodayDuration();
                }
            }
        }

        // 已经存入数据库的
        int todayReadTimeFromDb = Util.getTodayListenReadingTimeForBook(bookId);

        todayReadTime += todayReadTimeFromDb * 1000;
        return todayReadTime;
    }

    /**
     * Dispatches on the page's read type; an empty type, or any other type such as play or club,
     * gives 0.
     */
    public static long getTodayDurationForBook(String bookId, String pageFrom) {
        if (TextUtils.isEmpty(pageFrom)) return 0;

        if (READ_TYPE_TEXT.equals(pageFrom)) { // 文字书 阅读时长
            return ReadDurationTracker.getTodayReadDurationForBook(bookId);
        } else if (READ_TYPE_TTS.equals(pageFrom)) { // tts朗读 阅读时长
            return ReadDurationTracker.getTodayTtsDurationForBook(bookId);
        } else if (READ_TYPE_LISTEN.equals(pageFrom)) { // 听书 阅读时长
            return ReadDurationTracker.getTodayListenDurationForBook(bookId);
        }
        return 0;
    }

    /**
     * Text sessions whose bookId equals the argument add their session day totals.
     */
    public static long getTodayReadDurationForBook(String bookId) {
        long todayReadTime = 0;
        for (ReadDurationTracker readDurationInfo : activeSessions) {
            if (PluginRely.isDebuggable() && readDurationInfo != null)
                LOG.D("getTodayReadDurationForBook ", "bookId  ： " + readDurationInfo.bookId +
                        "\n" +
                        "  duration.mReadType   ： " + readDurationInfo.readType +
                        "\n" +
                        "  累计阅读时长   ： " + readDurationInfo.getSessionTodayDuration());
            if (readDurationInfo != null && readDurationInfo.bookId.equals(bookId)) {
                if (READ_TYPE_TEXT.equals(readDurationInfo.readType)) {
                    todayReadTime += readDurationInfo.getSessionTodayDuration();
                }
            }
        }

        // 已经存入数据库的 text reading: the book's time today less its time of the other read types
        long todayTextTime = ReadTimeDatabase.getInstance().getTodayAccumulateDuration(bookId) - Util.getTodayListenReadingTimeForBook(bookId);
        // Both stored figures are seconds, so the difference is scaled to ms.
        todayReadTime += (todayTextTime * 1000);

        return todayReadTime;
    }

}
