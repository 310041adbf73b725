package com.torbedor.widge.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.welfare.widget.DB.WidgetStorageSPHelper;

import org.json.JSONObject;

/**
 * The reading desktop widget (ReadAppWidget): whether the launcher supports it and whether it is
 * added, the data it shows, the guide dialog's counters and show times, and whether a launch
 * from the widget may show the splash ad.
 */
public final class WidgetUtil {

    private static final String TAG = "WidgetUtil";

    /** Set when the reader is opened from the TTS widget; the reader starts TTS once the book opens. */
    public static volatile boolean needOpenTTSOnOpenBookSuccess = false;

    /** Extra put on the forwarded launch intent when a widget launch may show the splash ad. */
    public static final String SCHEME_CAN_SHOW_SCREEN_AD = "SCHEME_CAN_SHOW_SCREEN_AD";

    private static final String KEY_HAS_ADD_WIDGET = "read_widget_has_add";
    private static final String KEY_LATEST_SHOW_DIALOG_TIME = "read_widget_latest_show_dialog_time";
    private static final String KEY_SHOW_COUNT_PREFIX = "read_widget_show_count_";
    private static final String KEY_NEXT_SHOW_TIME_PREFIX = "read_widget_next_show_time_";
    private static final String KEY_WIDGET_LOAD_TIME = "read_widget_load_time";
    private static final String KEY_TACTIC = "read_widget_guide_tactic";

    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** A widget launch shows the splash ad at most once in this time. */
    private static final long SCREEN_AD_INTERVAL = 30L * 60 * 1000;
    /** After the widget is removed, the guide waits this long. */
    private static final long AFTER_DELETE_INTERVAL = 7 * DAY;

    private static final String WIDGET_SCHEME = "djireadertf";
    private static final String WIDGET_FROM = "小组件";

    private WidgetUtil() {
    }

    private static WidgetStorageSPHelper sp() {
        return WidgetStorageSPHelper.getInstance();
    }

    /**
     * All stored times use this clock, so they compare with each other and not with raw phone
     * time.
     */
    private static long now() {
        return PluginRely.getServerTimeOrPhoneTime();
    }

    // ---------------------------------------------------------------- support and state

    /** True when the launcher can pin app widgets (Android 8+). */
    public static boolean isSupportWidget() {
        // Pinning exists from Android 8 (API 26); older versions return false without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        try {
            // Any failure here counts as not supported.
            AppWidgetManager manager = AppWidgetManager.getInstance(APP.getAppContext());
            return manager != null && manager.isRequestPinAppWidgetSupported();
        } catch (Throwable e) {
            LOG.e(e);
            return false;
        }
    }

    /** True when a reading widget is on the desktop now. */
    public static boolean curHasAddWidget() {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(APP.getAppContext());
            int[] ids = manager.getAppWidgetIds(new ComponentName(APP.getAppContext(), ReadAppWidget.class));
            // The launcher's answer wins. The stored flag is used only when the query throws or
            // returns null.
            if (ids != null) {
                return ids.length > 0;
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        return sp().getBoolean(KEY_HAS_ADD_WIDGET, false);
    }

    public static void updateAddWidgetStatus(boolean added) {
        sp().setBoolean(KEY_HAS_ADD_WIDGET, added);
    }

    /** Reports whether the widget is on the desktop. */
    public static void eventWidgetState() {
        try {
            JSONObject json = new JSONObject();
            json.put("result", curHasAddWidget() ? "已添加" : "未添加");
            SensorsDataHelper.trackEvent("widget_state", json);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** Asks the launcher to pin the reading widget. */
    public static void autoAddWidget() {
        if (!isSupportWidget() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            Context context = APP.getAppContext();
            // Uses the current activity as context when there is one, else the application.
            Activity activity = PluginRely.getCurrActivity();
            if (activity != null) {
                context = activity;
            }
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName provider = new ComponentName(context, ReadAppWidget.class);
            Intent callback = new Intent(context, ReadAppWidget.class);
            callback.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Android 12 requires a mutability flag. The update broadcast to ReadAppWidget is sent
            // only once the user accepts the pin.
            PendingIntent success = PendingIntent.getBroadcast(context, 0, callback,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            manager.requestPinAppWidget(provider, null, success);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    // ---------------------------------------------------------------- guide dialog counters

    public static int getShowWidgetDialogCounts(String key) {
        // 0 for a key never shown.
        return sp().getInt(KEY_SHOW_COUNT_PREFIX + key, 0);
    }

    /**
     * Stores how many times the guide dialog was shown and schedules the next possible time:
     * 1 day after the first show, 3 after the second, 7 after any later one.
     */
    public static void setShowWidgetDialogCounts(String key, int count) {
        // count 1 sets the next time to now + 1 day, 2 to now + 3 days, 3 or more to now + 7 days.
        // A count of 0 or less also gives 1 day.
        sp().setInt(KEY_SHOW_COUNT_PREFIX + key, count);
        long now = now();
        // The latest show time is one value shared by all keys.
        setLatestShowWidgetDialogTime(now);
        long interval = count <= 1 ? DAY : (count == 2 ? 3 * DAY : 7 * DAY);
        sp().setLong(KEY_NEXT_SHOW_TIME_PREFIX + key, now + interval);
    }

    public static void setLatestShowWidgetDialogTime(long time) {
        sp().setLong(KEY_LATEST_SHOW_DIALOG_TIME, time);
    }

    public static long getLatestShowWidgetDialogTime() {
        return sp().getLong(KEY_LATEST_SHOW_DIALOG_TIME, 0);
    }

    public static long getNextShowTime(String key) {
        return sp().getLong(KEY_NEXT_SHOW_TIME_PREFIX + key, 0);
    }

    public static boolean isOverNextShowTime(String key) {
        // A key never scheduled reads 0, so it is always over.
        return now() >= getNextShowTime(key);
    }

    /** The widget was removed: start counting again and keep the guide away for a while. */
    public static void clearShowCountAndSetNextShowTime() {
        // Only the "exit_dialog" counter is reset. Removed at time T, it may show again from T + 7
        // days.
        String key = "exit_dialog";
        sp().setInt(KEY_SHOW_COUNT_PREFIX + key, 0);
        sp().setLong(KEY_NEXT_SHOW_TIME_PREFIX + key, now() + AFTER_DELETE_INTERVAL);
    }

    /** The guide tactic last stored by {@link #setTactic(String)}; null when none. */
    public static ComponentGuideTactic getTactic() {
        String json = sp().getString(KEY_TACTIC, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            ComponentGuideTactic tactic = new ComponentGuideTactic();
            // Missing fields become 0; malformed JSON gives null.
            tactic.setGuideStatus(obj.optInt("guideStatus"));
            tactic.setGuideDeepTime(obj.optInt("guideDeepTime"));
            tactic.setCoin(obj.optInt("coin"));
            tactic.setTime(obj.optInt("time"));
            return tactic;
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores the server's guide tactic (JSON with guideStatus, guideDeepTime, coin, time). */
    public static void setTactic(String json) {
        // Null is stored as empty, which getTactic reads as no tactic.
        sp().setString(KEY_TACTIC, json == null ? "" : json);
    }

    // ---------------------------------------------------------------- splash ad on widget launch

    private static boolean isWidgetLaunch(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri data = intent.getData();
        if (data == null || !WIDGET_SCHEME.equals(data.getScheme())) {
            return false;
        }
        // getQueryParameter throws on a non-hierarchical URI; that counts as not a widget launch.
        try {
            return WIDGET_FROM.equals(data.getQueryParameter("from"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for a launch marked as able to show the splash ad (extra
     * {@link #SCHEME_CAN_SHOW_SCREEN_AD}, put by the widget and the ad dispatcher) or coming from
     * the widget's URI, when such a launch has not shown the splash ad in the last 30 minutes
     * (see {@link #updateWidgetLoadTime()}).
     */
    public static boolean isCanShowScreenAd(Intent intent) {
        if (intent == null) {
            return false;
        }
        boolean marked;
        try {
            // Reading extras can throw when they fail to unparcel; that counts as unmarked.
            marked = intent.getBooleanExtra(SCHEME_CAN_SHOW_SCREEN_AD, false) || isWidgetLaunch(intent);
        } catch (Exception e) {
            return false;
        }
        if (!marked) {
            return false;
        }
        // 0 when never recorded, so the first marked launch passes.
        long last = sp().getLong(KEY_WIDGET_LOAD_TIME, 0);
        // abs, so a stored time ahead of now, as after a clock change, also needs 30 minutes of
        // distance. Last at minute 0 allows the ad again from minute 30.
        return Math.abs(now() - last) >= SCREEN_AD_INTERVAL;
    }

    /** Records that a widget launch showed the splash ad now. */
    public static void updateWidgetLoadTime() {
        // Until this is called, every marked launch keeps passing isCanShowScreenAd.
        sp().setLong(KEY_WIDGET_LOAD_TIME, now());
    }

    // ---------------------------------------------------------------- data

    /**
     * The book to show: the most recently read one. With voiceMode and a book last read by TTS
     * the widget offers to continue listening; with no book it offers the bookstore.
     */
    public static WidgetBookInfo getData(boolean voiceMode) {
        WidgetBookInfo info = new WidgetBookInfo();
        BookItem item = null;
        try {
            // A database failure is treated like having no recent book.
            item = DBAdapter.getInstance().queryRecentReadBook();
        } catch (Throwable e) {
            LOG.e(e);
        }
        // No book: the fixed bookstore card with actionType 2, and no book fields set.
        if (item == null) {
            info.actionType = 2;
            info.bookName = "书城好书推荐";
            info.desc = "";
            info.actionText = "去看看";
            return info;
        }
        info.bookId = item.mBookID;
        info.bookName = item.mName == null ? "" : item.mName;
        info.chapId = item.mRealChapId;
        info.type = item.mType;
        info.chapterIndex = item.mCurChapIndex;
        info.readPosition = item.mReadPosition == null ? "" : item.mReadPosition;
        info.bookPath = item.mFile == null ? "" : item.mFile;
        info.coverUrl = item.mPicUrl == null ? "" : item.mPicUrl;
        info.coverPath = item.mCoverPath == null ? "" : item.mCoverPath;
        // Empty when the chapter name is unknown.
        info.desc = TextUtils.isEmpty(item.mCurChapName) ? "" : "读到：" + item.mCurChapName;
        // The TTS flag counts when stored as "true" or "1".
        boolean lastTts = "true".equals(item.mIsLastReadStatusTTS) || "1".equals(item.mIsLastReadStatusTTS);
        // Type 26 is checked first, so such a book gets 3 even in voice mode.
        if (item.mType == 26) {
            info.actionType = 3;
            info.actionText = "继续听";
        } else if (voiceMode && lastTts) {
            info.actionType = 4;
            info.actionText = "继续听";
        } else {
            info.actionType = 1;
            info.actionText = "继续阅读";
        }
        return info;
    }
}
