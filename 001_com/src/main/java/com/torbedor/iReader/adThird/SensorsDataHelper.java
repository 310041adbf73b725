/*
 * Collects analytics events for the app through SensorsDataAPI: init starts the SDK once, logs the
 * account in and registers properties attached to every event, including a session id that
 * getSessionId creates lazily and onAppExit clears. The static pageBundle holds the current and
 * the previous page; enterPage and switchPage rotate it, and trackWithPageCheck, which many track
 * methods feed, stamps those page fields onto each event before handing it to the SDK. Launch,
 * device-id and a few other reporters send through MineRely.sensorsTrack instead, several of them
 * flushing at once, with calcRequestDuration timing each launch stage from timestamps kept
 * elsewhere. The string constants are the event names, property keys and display values shared
 * with callers, and the trailing methods forward other call names to the same builders.
 */
package com.torbedor.iReader.adThird;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.analytics.SAConfigOptions;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.SensorsDataDynamicSuperProperties;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceIdUtil;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ReadSession;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import app.privilege.TtsFreeDurationManager;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神策数据收集类
 */

public class SensorsDataHelper {
    private static final String TAG = "SensorsDataHelp";
    private static final String SENSORS_LOG_PATH = "/log-agent/sensorlog";
    /**
     * Collector endpoint handed to SAConfigOptions in init; the concatenation is evaluated once
     * when the class loads, so a later change to the base URL value does not reach this field.
     */
    private static String SENSORS_LOG_URL = URL.URL_BASE_ZY_SENSORS_LOG + SENSORS_LOG_PATH;
    /**
     * Event names and property keys follow; each value is the exact string passed to the SDK, so
     * changing one renames that event or key in the reported data rather than only in code.
     */
    public static final String REWARD_TYPE_1 = "reward_type1";
    public static final String JOIN_BOOKSHELF = "join_bookshelf";
    public static final String CONTENT_TYPE = "content_type";
    public static final String POSITION = "position";
    public static final String ENTER_PAGE = "enter_Page";
    public static final String POPUP_BALL = "popup_Ball";
    public static final String POPUP_WINDOW_EVENT = "popup_Window";
    public static final String POPUP_WINDOW_KEY = "popup_window";
    public static final String CLICK_WINDOW_EVENT = "click_Window";
    public static final String CLICK_PAGE_EVENT = "click_Page";
    public static final String GET_ITEM_EVENT = "get_item";
    public static final String CLICK_ITEM_EVENT = "click_item";
    public static final String LEAVE_PAGE = "leave_Page";
    public static final String GET_WINDOW_CONTENT = "get_window_content";
    public static final String CLICK_ITEM = "click_Item";
    public static final String BUTTON = "button";
    public static final String STAY_TIME = "stay_time";
    public static final String GET_ITEM = "get_Item";
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_TYPE = "item_type";
    public static final String CHAPTERS_ID = "chapters_id";
    public static final String ITEM_NAME = "item_name";
    public static final String POPUP_WINDOW = "pop_window";
    public static final String GET_BALL = "get_Ball";
    public static final String PAGE_DISPLAY_FORM = "page_display_form";
    public static final String PREFERENCE_SELECTED = "preference_selected";
    public static final String CLICK_BALL = "click_Ball";
    public static final String REST_REMINDER = "rest_reminder";
    public static final String CLOSING_TIME = "closing_time";
    public static final String SENTENCE_ID = "sentence_id";
    public static final String COMMENT_TYPE = "comment_type";
    public static final String BLOCK = "block";
    public static final String COMMENT_RESOURCE = "comment_resouce";
    public static final String VIEW_THINK = "view_think";
    public static final String MAIN_CHAPTER = "main_chapter";
    public static final String CLICK_PAGE = "click_page";
    public static final String CLICK_ITEM_NAME = "click_item_name";
    public static final String CLICK_THINK_ACTION = "click_think_action";
    public static final String CLICK_CHAPTERCOMMENT_ACTION = "click_chaptercomment_action";
    public static final String CLICK_BOOKCOMMENT_ACTION = "click_bookcomment_action";
    public static final String ITEM_SHOW = "item_show";
    public static final String ITEM_CLICK = "item_click";
    public static final String SHOW_LOCATION = "show_location";
    public static final String CLICK_LOCATION = "click_location";
    public static final String BOOK_SOURCE = "book_source";

    public static final String ADDED_TO_BOOKSTORE = "added_to_bookstore";
    public static final String PUSH_NOTIFICATION_DELIVERY = "push_notification_delivery";//推送送达
    public static final String PUSH_CLICK = "push_click";//推送点击
    public static final String LAUNCH_TO_MAIN = "launch_to_main";
    public static final String LAUNCH_TO_AD = "launch_to_ad";
    public static final String AD_TO_MAIN = "ad_to_main";
    public static final String START_READ_NOVEL = "start_read_novel";//开始阅读小说
    public static final String READ_NOVEL = "read_novel";
    public static final String READ_TIME = "read_time";
    public static final String READ_CHAPTERS = "read_chapters";
    public static final String AWAKEN_BOOK = "awaken_book";
    public static final String FORWARD_BILLBOARD = "forward_billboard";
    public static final String QUIT_READING = "quit_reading";//退出阅读页
    public static final String V3_READ_NOVEL = "v3_read_novel";//阅读书籍
    public static final String V3_START_READING = "v3_start_reading";//开始阅读
    public static final String APP_START = "app_start";//app启动
    public static final String START_SOURCE = "start_source";
    public static final String START_STEP_TYPE = "start_step_type";
    public static final String START_TYPE = "start_type";
    public static final String CONTAINER_TYPE = "container_type";
    public static final String USER_TYPE = "user_type";
    public static final String APP_SCREEN = "app_screen";
    public static final String V3_FINISH_READING = "v3_finish_reading";// 完成阅读
    public static final String V3_QUIT_READING = "v3_quit_reading";// 退出阅读
    public static final String V3_GET_ITEM = "v3_get_Item";
    public static final String V3_CLICK_ITEM = "v3_click_Item";
    public static final String OPERATION_TYPE = "operation_type";
    public static final String OPERATION_WHILE_READING = "operation_while_reading";
    public static final String CID = "cid";
    public static final String BUTTON_NAME = "button_name";
    public static final String ACTION = "action";
    public static final String MAIN_ITEM_ID = "main_item_id";
    public static final String MAIN_CHAPTER_REMAIN = "main_chapter_remain";
    public static final String MAIN_USER_DEEPTH = "main_user_deepth";
    public static final String MAIN_PROGRESS = "main_progress";
    public static final String MAIN_STATUS = "main_status";
    public static final String POSITION_ID = "position_id";
    public static final String CONTENT = "content";
    public static final String CONTENT_ID = "content_id";
    public static final String CONTENT_NUMBER = "content_number";
    public static final String CONTENT_STYLE = "content_style";
    public static final String CLICK_ITEM_ID = "click_item_id";
    public static final String VIDEO_ID = "video_id";
    public static final String PUSH = "push";
    public static final String PUSH_TYPE = "push_type";
    /**
     * Holds the same key string as PUSH_TYPE, so writing either one sets the same property on an
     * event.
     */
    public static final String PUSH_TYPE_2 = "push_type";
    public static final String PUSH_TEXT = "push_content";
    public static final String PUSH_TITLE = "push_title";
    public static final String PUSH_CHANNEL = "push_channel";
    public static final String PUSH_ID = "push_id";
    public static final String SUCCESS_OR_NOT = "success_or_not";
    public static final String BUTTON_NUMBER = "button_number";
    public static final String BUTTON_KEY = "button";
    public static final String CHAPTER_NUMBER = "chapter_number";
    public static final String POSITION_NUMBER = "position_number";
    public static final String POSITION_1 = "position1";
    public static final String POSITION_2 = "position2";
    /**
     * Private, and in the shown code only trackPushPopUp sends this event name.
     */
    private static final String PUSH_POP_UP = "push_pop_up";
    public static final String IS_LAST_CHAPTER = "is_last_chapter";
    public static final String COIN = "coin";
    public static final String REWARD_AMOUNT_1 = "reward_amount1";
    public static final String REWARD_BUTTON = "reward_button";
    public static final String RESULT = "result";
    public static final String ERR_MSG = "err_msg";
    public static final String TTS_END = "tts_end";
    public static final String PAGE_DISPLAY_PROGRESS = "page_display_progress";
    /**
     * Same string as PAGE_DISPLAY_FORM, so the two constants address one property.
     */
    public static final String PAGE_DISPLAY_FORM_2 = "page_display_form";
    public static final String STATUS = "status";
    public static final String SWITCH_STATUS = "switch_status";
    public static final String IS_BUSINESS_PUT_BOOK = "is_business_put_book";
    public static final String REMINDER_ENTRANCE = "reminder_entrance";
    public static final String CURRENT_LOCATION = "current_location";
    public static final String IS_USER_ADD = "is_user_add";
    public static final String IS_REAL_READ = "is_real_read";
    public static final String IS_HIDE_THINK = "is_hide_think";
    public static final String IS_FIRST_TIME = "$is_first_time";
    public static final String FROM_TAB = "from_tab";
    public static final String READ_SENTENCES = "read_sentences";
    public static final String READ_SOURCE = "read_source";
    public static final String RESUME_FROM_BACKGROUND = "$resume_from_background";
    public static final String TURNING_PAGE = "turning_page";
    public static final String IS_HORIZONTAL_SCREEN = "is_horizontal_screen";
    public static final String IS_NIGHT_MODE = "is_night_mode";
    public static final String IS_FULLSCREEN_TURNING = "is_fullscreen_turning";
    public static final String PAGE_NUMBER = "page_number";
    public static final String READ_PROGRESS = "read_progress";
    public static final String IS_FIRST_READ = "is_first_read";
    public static final String AUTO_SUBSCRIBE = "auto_subscribe";
    public static final String LAUNCH_TIME = "launch_time";
    public static final String SCREEN_TYPE = "screen_type";
    public static final String PROGRESS_DISPLAY_RANGE = "progress_display_range";
    public static final String PAGE_ADD_UP = "page_add_up";
    public static final String BOOKSTORE_DISPLAY_TYPE = "bookstore_display_type";
    public static final String READING_COLOR_SELECTED = "reading_color_selected";
    public static final String BOOKSTORE_TOTAL_QUANTITY = "bookstore_total_quantity";
    public static final String BOOKSTORE_COMPLETE_QUANTITY = "bookstore_complete_quantity";
    public static final String BOOKSTORE_UNCOMPLETE_QUANTITY = "bookstore_uncomplete_quantity";
    public static final String BOOKSTORE_READING_OVER_QUANTITY = "bookstore_reading_over_quantity";
    public static final String BOOKSTORE_REC_ONCE_INSTALL = "bookstore_rec_once_install";
    public static final String BOOKSHELF_CLICK = "bookshelf_click";
    public static final String READING_EXPOSURE_SHOW = "reading_exposure_show";
    public static final String READING_EXPOSURE_CLICK = "reading_exposure_click";
    public static final String READING_EXPOSURE_BOOKSHOW = "reading_exposure_bookshow";
    public static final String READING_PAGE_MOBAO_SHOW = "reading_page_mobao_show";
    public static final String READING_PAGE_MOBAO_CLICK = "reading_page_mobao_click";
    public static final String CLOSE_WINDOW = "close_Window";
    public static final String CLICK_SHARE = "click_share";
    public static final String CLICK_SHARE_RESULT = "click_share_result";
    public static final String POPUP_TOAST = "popup_Toast";
    public static final String ENTER_DUANJU_PAGE = "enter_duanju_page";
    public static final String BAR_TAB = "bar_tab";
    public static final String TOP_TAB = "top_tab";
    public static final String TOP_TAB_ID = "top_tab_id";
    public static final String WINDOW_TYPE = "window_type";
    public static final String WINDOW_NAME = "window_name";
    public static final String CLICK_WINDOW_KEY = "click_window";

    public static final String BOOK_ID = "book_id";
    public static final String BOOK_NAME = "book_name";
    public static final String BOOK_TYPE = "book_type";
    public static final String DUANJU_NAME = "duanju_name";
    public static final String DUANJU_ID = "duanju_id";
    public static final String JUJI_ID = "juji_id";
    public static final String SHARE_LOCATION = "share_location";
    public static final String SHARE_METHOD = "share_method";

    public static final String BOOK = "book";

    /**
     * From here the constants are Chinese display values, used as page, position, block or content
     * values rather than as keys; several share one string, such as BOOKSHELF_PAGE,
     * BOOKSHELF_ENTRANCE and BOOKSHELF_BLOCK, so they cannot be told apart in the data.
     */
    public static final String BOOK_DETAIL_CATALOG = "书籍详情页_目录";
    public static final String TTS_PLAY_PAGE = "TTS播放页";
    public static final String READ_PAGE_MENU = "阅读页菜单";
    public static final String READ_PAGE_EXIT_DIALOG = "阅读页退出弹窗";
    public static final String CLOUD_BOOKSHELF = "云书架";

    public static final String BOOKSHELF_MENU = "书架菜单";
    public static final String SHORT_DRAMA_EDIT = "短剧编辑";
    public static final String BOOKSHELF_GROUP = "书架分组";
    public static final String BOOKSHELF_NEW_CATEGORY_DIALOG = "书架新建分类弹窗";

    public static final String AUTHOR_RED_PACKET = "作者红包";
    public static final String CHAPTER_END_RED_PACKET = "章尾红包";
    public static final String DETAIL_CASH_RED_PACKET = "详情页现金红包";
    public static final String CHAPTER_END_CASH_RED_PACKET = "章尾现金红包";
    public static final String ALIPAY_SMALL_RED_PACKET = "支付宝小额红包";

    public static final String PUBLISH_THINK_SUCCESS_BUBBLE = "发布想法成功气泡";
    public static final String READ_PAGE = "阅读页";
    public static final String BOOK_DETAIL_PAGE = "书籍详情页";

    public static final String READ_RECORD_BOOKSHELF = "阅读记录_书架";
    public static final String READ_RECORD_BOOKSTORE = "阅读记录_书城";
    public static final String READ_RECORD_MINE = "阅读记录_我的";
    public static final String BOOKSHELF_SECOND_LEVEL = "书架二级";
    public static final String BOOKSHELF_TOOL_AREA = "书架工具区";
    public static final String BOOKSHELF_PAGE = "书架";
    public static final String BOOKSHELF_ENTRANCE = "书架";

    public static final String BOOKSHELF_RECOMMEND = "书架_推荐";
    public static final String READ_RECORD = "阅读记录";

    /**
     * Values for a start-source property: launched from a push, or started by the user.
     */
    public static final String START_BY_PUSH = "push启动";
    public static final String START_BY_USER = "主动启动";

    public static final String CLOUD_BOOKSHELF_PAGE = "云书架";
    public static final String BOOKSHELF_TOP_BANNER = "书架顶部banner";
    public static final String BOOKSHELF_BLOCK = "书架";

    public static final String JOIN_BOOKSHELF_TASK = "加入书架任务";
    public static final String READ_DURATION_TASK = "累计阅读时长任务";
    public static final String NEW_USER_READ_WELFARE_EXIT = "新人阅读福利-退出";
    public static final String CHURN_USER_COIN_EXIT = "预流失用户金币-退出";

    public static final String BOOKSHELF_CLOUD_BOOKSHELF = "书架-云书架";
    public static final String BOOKSHELF_LOGIN_REMINDER = "书架-登录提醒组件";
    public static final String READ_MENU_ENTRANCE = "阅读页菜单";
    public static final String READ_PAGE_CATALOG = "阅读页目录";
    public static final String OPEN_APP_DIRECTLY = "打开app直接进入";
    public static final String CLIENT_PUSH = "客户端推送";
    public static final String BOOK_COMMENT = "书评";
    public static final String CHAPTER_COMMENT = "章评";
    public static final String THINK = "想法";
    public static final String MINE_PAGE_MESSAGE = "我的页面消息";


    /***********intent bundle流程数据****************/
    public static final String ACTIVITY_BUNDLE_PAGE_TYPE = "page_type";//activity跳转页面类型
    public static final String ACTIVITY_BUNDLE_FROM_PAGE_TYPE = "from_page_type";//activity跳转页面来源类型
    public static final String ACTIVITY_BUNDLE_PAGE = "page";//activity跳转页面
    public static final String ACTIVITY_BUNDLE_FROM_PAGE = "from_page";//activity跳转来源页面
    /**
     * Same string as BOOK_ID, so a page bundle and an event use one key name for the book.
     */
    public static final String ACTIVITY_BUNDLE_BOOK_ID = "book_id";//activity跳转页面bookId



    /**
     * Current page state shared by every page-stamping method: page_type and page describe the
     * page now shown, from_page_type and from_page the one before it. switchPage replaces the
     * whole object with the caller's bundle, while setPageInfo edits it in place; it is a plain
     * static field, read and written without any lock.
     */
    public static Bundle pageBundle = new Bundle();//页面数据

    /**
     * Set on the first init call and not reset anywhere in this class, so every later init call
     * returns at once.
     */
    private static boolean SDK_INITIALIZED = false;//神策sdk是否已初始化

    /**
     * Volatile so the unlocked first check in getSessionId sees a value written under sessionLock
     * by another thread; onAppExit sets it back to null to start a new session.
     */
    private static volatile String sessionId;
    private static final Object sessionLock = new Object();
    public static String FLAG_SY = "SY";
    public static String FLAG_DY = "DY";
    public static String FLAG_Y = "Y";
    public static String FLAG_N = "N";

    /**
     * The four page getters return "none" when the key is absent or holds null; an empty string
     * stored there comes back as it is, unlike getBundleStringOrNone, which also maps blank values
     * to "none".
     */
    public static String getFromPageType() {
        return pageBundle.getString(ACTIVITY_BUNDLE_FROM_PAGE_TYPE, "none");
    }

    public static String getFromPage() {
        return pageBundle.getString(ACTIVITY_BUNDLE_FROM_PAGE, "none");
    }

    public static String getPage() {
        return pageBundle.getString(ACTIVITY_BUNDLE_PAGE, "none");
    }

    public static String getPageType() {
        return pageBundle.getString(ACTIVITY_BUNDLE_PAGE_TYPE, "none");
    }

    /**
     * 生产环境
     **/
    public static String getSensorsProject() {
        // Sent as the $project super property by registerSuperProperties2, so every event carries
        // this project name.
        return "production";
    }


    /**
     * Returns "none" for a null bundle, an empty key, a missing or null value, or a value that is
     * blank after trimming; otherwise it returns the stored string untrimmed. For example "  "
     * gives "none", while " home" comes back as " home" with its leading space.
     */
    private static String getBundleStringOrNone(Bundle bundle, String key) {
        if (bundle != null && !TextUtils.isEmpty(key)) {
            String string = bundle.getString(key, "none");
            if (!TextUtils.isEmpty(string.trim())) {
                return string;
            }
        }
        return "none";
    }


    /**
     * Falls back to -1 after logging when the SDK call throws, so a caller gets a number in every
     * case.
     */
    public static long getIncrementId() {
        try {
            return SensorsDataAPI.getIncrementId();
        } catch (Exception e) {
            LOG.e(e);
        }
        return -1;
    }

    /**
     * Maps the player state to the get_status code: the pause check runs first, so a player that
     * reports both paused and playing gives "0"; "2" means playing, and "1" covers any other
     * state.
     */
    private static String getTtsStatus() {
        if (TTSEntryUtils.isTTSPause()) {//0暂停 2播放中 1其他
            return "0";
        } else if (TTSEntryUtils.isPlaying()) {
            return "2";
        } else {
            return "1";
        }
    }

    /**
     * Lazily creates the session id with double-checked locking: the first empty check skips the
     * lock once an id exists, and the second stops two threads that both saw it empty from each
     * creating a different id. TextUtils.isEmpty treats null and "" alike, so the id is rebuilt on
     * the next call after onAppExit nulls it.
     */
    public static String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            synchronized (sessionLock) {
                if (TextUtils.isEmpty(sessionId)) {
                    generateSessionId();
                }
            }
        }
        return sessionId;
    }

    // 会话id：随机UUID加当前时间的MD5，MD5失败时直接使用原串
    private static void generateSessionId() {
        try {
            // Either branch assigns sessionId directly; getSessionId calls this under sessionLock,
            // while init calls it without the lock and overwrites any id already present.
            sessionId = MD5.getMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
        } catch (Exception e) {
            sessionId = UUID.randomUUID().toString() + System.currentTimeMillis();
        }
    }


    /**
     * 计算各阶段的区间耗时，失败或未知事件时为整体耗时
     */
    private static long calcRequestDuration(String eventName, String reqResult) {
        // On success each launch stage is timed from the end of the stage before it, in the chain
        // launch start, request, book fetched, chapter loaded, book opened, engine ready, report.
        // For example, launch start 1000 and PluginRely.requestTime 1800 give 800 for
        // task_toufang_launch_req; if getBookTime is then 2300, task_toufang_distribution_req
        // gives 500.
        long endTime;
        long startTime;
        // Any result other than "success", null included, takes the whole-launch branch; equals is
        // called on the literal, so a null reqResult does not throw.
        if ("success".equals(reqResult)) {
            if ("task_toufang_launch_req".equals(eventName)) {
                endTime = PluginRely.requestTime;
                startTime = IreaderApplication.getLaunchStartTime();
            } else if ("task_toufang_distribution_req".equals(eventName)) {
                endTime = PluginRely.getBookTime;
                startTime = PluginRely.requestTime;
            } else if ("task_toufang_getchapter_req".equals(eventName)) {
                endTime = IreaderApplication.getChapterLoadedTime();
                startTime = PluginRely.getBookTime;
            } else if ("task_toufang_openbook".equals(eventName)) {
                endTime = IreaderApplication.getBookOpenedTime();
                startTime = IreaderApplication.getChapterLoadedTime();
            } else if ("task_toufang_engineiniti_req".equals(eventName)) {
                endTime = IreaderApplication.getEngineInitTime();
                startTime = IreaderApplication.getBookOpenedTime();
            } else if ("task_toufang_report".equals(eventName)) {
                endTime = IreaderApplication.getReportTime();
                startTime = IreaderApplication.getEngineInitTime();
            } else {
                // An unknown event name on success also reports the total time from launch start
                // to now, the same as a failure.
                endTime = System.currentTimeMillis();
                startTime = IreaderApplication.getLaunchStartTime();//整体耗时
            }
        } else {
            endTime = System.currentTimeMillis();
            startTime = IreaderApplication.getLaunchStartTime();//整体耗时
        }
        return endTime - startTime;
    }

    /**
     * sdk初始化
     *
     * @param context
     */
    public static void init(Context context) {
        // The flag is checked and set before any work, so a second call returns even if the first
        // one threw partway through.
        if (SDK_INITIALIZED) {
            return;
        }
        SDK_INITIALIZED = true;
        // Starts a fresh session id for this process before the SDK starts; unlike getSessionId it
        // overwrites any value already held.
        generateSessionId();
        final SAConfigOptions saConfigOptions = new SAConfigOptions(SENSORS_LOG_URL);
        // 打开自动采集, 并指定追踪哪些 AutoTrack 事件
        saConfigOptions.setAutoTrackEventType(11)
                // H5 采集开关
                .enableJavaScriptBridge(false)
                .enableCollectAndroidId(PrivacyDialogHelper.isPrivacyAgreed())
                .enableLog(false);

        saConfigOptions.enableVisualizedAutoTrack(false);//关闭可视化全埋点

        // The sharedInstance calls that follow run after this start, so login, property
        // registration and fragment tracking act on the configured instance.
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);

        //登录账号
        login2(Account.getInstance().getUserName());
        //注册通用的刻度属性,避免每次手动设置
        registerSuperProperties2();
        //开启 fragment 页面浏览采集
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();

    }


    //比较当前page是否和旧的一样（不等于null）
    private static boolean isSamePage(Bundle bundle) {
        // Compares only page_type and page; missing values in the given bundle count as "" while
        // pageBundle's count as null, so against an empty pageBundle no bundle matches, not even
        // one holding empty strings. A null bundle returns false.
        if (bundle != null) {
            if (bundle.getString(ACTIVITY_BUNDLE_PAGE_TYPE, "").equals(pageBundle.getString(ACTIVITY_BUNDLE_PAGE_TYPE)) &&
                    bundle.getString(ACTIVITY_BUNDLE_PAGE, "").equals(pageBundle.getString(ACTIVITY_BUNDLE_PAGE))) {
                return true;
            }
        }
        return false;

    }

    /**
     * Sends load_token through MineRely.sensorsTrack rather than trackWithPageCheck, so this
     * method adds no page fields; the sb text goes out under the key tempSb.
     */
    public static void trackLoadToken(int bookId, int chapterId, int tokenLen, String sb) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("book_id", bookId);
            jsonObject.put("chapter_id", chapterId);
            jsonObject.put("token_len", tokenLen);
            jsonObject.put("tempSb", sb);
            MineRely.sensorsTrack("load_token", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录账号
     */
    public static void login2(String iUserName) {
        // Null or empty names return without calling the SDK, so the current login state is left
        // as it was.
        if (TextUtils.isEmpty(iUserName)) {
            return;
        }
        SensorsDataAPI.sharedInstance().login(iUserName);
    }

    /**
     * 注册一些应用级别的属性。应用属性在每次事件触发时被自带
     */
    private static void registerSuperProperties2() {
        try {
            // Static properties attached to every event: the package name as app_name,
            // platform_type "1" for Android, channel, app version and the project name.
            JSONObject superProperties = new JSONObject();
            superProperties.put("app_name", "com.dorvadex.ddRead");//app_name
            superProperties.put("platform_type", "1"); //1 为 android
            superProperties.put("channel_id", Device.channelId);//渠道id
            superProperties.put("version_number", Device.APP_UPDATE_VERSION);

            superProperties.put("$project", getSensorsProject());//神策属性 生产环境

            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dynamic properties are built when an event is recorded, so login, VIP state and session
        // id reflect the moment of each event; session_id goes through getSessionId, which creates
        // a new id after onAppExit cleared the old one.
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(
                new SensorsDataDynamicSuperProperties() {
                    @Override
                    public JSONObject getDynamicSuperProperties() {
                        try {
                            JSONObject userInfo = new JSONObject();
                            userInfo.put("is_login", PluginRely.isLoginSuccess());
                            userInfo.put("is_vip", TtsFreeDurationManager.getInstance().isVipOrPrivileged(false));
                            userInfo.put("session_id", getSessionId());
                            return userInfo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On a JSON error null is returned instead of a partial object, after the
                        // trace is printed.
                        return null;
                    }
                });
    }


    /**
     * 页面切换
     */
    public static boolean switchPage(Bundle bundle) {
        // When the page changed, the caller's bundle gets from_page_type and from_page copied from
        // the current page ("none" if unset) and then becomes pageBundle itself, so later edits to
        // that bundle change the shared state. Example: current A/X and incoming B/Y give B/Y with
        // from A/X; sending B/Y again returns false and keeps those from values.
        if (!isSamePage(bundle)) {
            bundle.putString(ACTIVITY_BUNDLE_FROM_PAGE_TYPE, pageBundle.getString(ACTIVITY_BUNDLE_PAGE_TYPE, "none"));
            bundle.putString(ACTIVITY_BUNDLE_FROM_PAGE, pageBundle.getString(ACTIVITY_BUNDLE_PAGE, "none"));
            pageBundle = bundle;
            return true;
        }
        return false;
    }

    /**
     * 页面切换
     *
     * @return
     */
    public static boolean enterPage(String pageType, String page) {
        // Builds a fresh bundle, so no caller object becomes the shared page state; returns
        // switchPage's answer, true only when type or page differ from the current ones.
        Bundle bundle = new Bundle();
        bundle.putString(ACTIVITY_BUNDLE_PAGE_TYPE, pageType);
        bundle.putString(ACTIVITY_BUNDLE_PAGE, page);
        return switchPage(bundle);
    }

    /**
     * 手动设置当前页面信息
     */
    public static void setPageInfo(String pageType, String page) {
        // Edits the current bundle in place: unlike enterPage it leaves from_page_type and
        // from_page as the last switch set them, and it does not go through isSamePage.
        if (pageBundle != null) {
            pageBundle.putString(ACTIVITY_BUNDLE_PAGE_TYPE, pageType);
            pageBundle.putString(ACTIVITY_BUNDLE_PAGE, page);
        }
    }

    /**
     * 退出应用时清除会话及 SDK 数据
     */
    public static void onAppExit() {
        // Clearing the id makes the next getSessionId call, including the one inside the dynamic
        // super properties, start a new session id.
        sessionId = null;
        SensorsDataAPI.sharedInstance().onAppExitClearData();
    }

    /**
     * 页面点击上报
     *
     * @param eventName 事件名称
     * @param itemId    点击页面
     * @param clickItem 点击入口
     */
    public static void trackClickPage(String eventName, String itemId, String clickItem) {
        // itemId goes to click_page and clickItem to click_item_name; any exception is dropped
        // without a log.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CLICK_PAGE, itemId);
            jsonObject.put(CLICK_ITEM_NAME, clickItem);
            trackWithPageCheck(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * 响应时间
     *
     * @param eventName 事件名称
     * @param code      接口错误码
     * @param reqResult 成功与否
     * @param errMsg    错误信息
     * @param bookid    书籍id
     * @param extras    其他字段
     */
    public static void trackLaunchResult(String eventName, int code, String reqResult, String errMsg,
                                         String bookid, Map<String, String> extras) {
        try {
            // launch_time carries the launch start value itself, not an elapsed time; the elapsed
            // time for the stage is connsum_usetime from calcRequestDuration.
            long total_time = IreaderApplication.getLaunchStartTime();
            JSONObject launch_persist_time = new JSONObject();
            // IMEI and OAID are read at send time for each event through PluginRely.
            launch_persist_time.put("imei", PluginRely.getIMEI(false));
            launch_persist_time.put("oaid", PluginRely.getOaid());
            launch_persist_time.put("err_msg", errMsg);
            launch_persist_time.put("launch_time", total_time);
            launch_persist_time.put("connsum_usetime", calcRequestDuration(eventName, reqResult));
            if (!TextUtils.isEmpty(bookid)) {
                launch_persist_time.put("book_id", bookid);
            }
            launch_persist_time.put("result", reqResult);
            // Extras are written after the fixed keys, so an extra named result or book_id
            // replaces that value; empty keys are skipped, and a null value removes the key
            // because JSONObject.put with null removes the mapping.
            if (extras != null && extras.size() > 0) {
                for (String key : extras.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        launch_persist_time.put(key, extras.get(key));
                    }
                }
            }
            // Written last, so it also replaces any txtAB entry from extras, and only when an AB
            // group is set.
            if (!TextUtils.isEmpty(ReadSession.txtAbGroup)) {
                launch_persist_time.put("txtAB", ReadSession.txtAbGroup);
            }
            MineRely.sensorsTrack(eventName, launch_persist_time);
            // Flushes right after queuing so this launch event is sent at once instead of waiting
            // for the SDK's own upload.
            flush2();
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * 上报带设备信息和启动时间的事件
     *
     * @param eventName 事件名
     * @param extras    其他字段
     */
    public static void trackChapterParse(String eventName, Map<String, String> extras) {
        // Same shape as trackLaunchResult without result, error text or stage time; extras and
        // then txtAB override the fixed keys in that order, and the event is flushed at once.
        try {
            long totalTime = IreaderApplication.getLaunchStartTime();
            JSONObject chapter_parse = new JSONObject();
            chapter_parse.put("imei", PluginRely.getIMEI(false));
            chapter_parse.put("oaid", PluginRely.getOaid());
            chapter_parse.put("launch_time", totalTime);
            if (extras != null && extras.size() > 0) {
                for (String key : extras.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        chapter_parse.put(key, extras.get(key));
                    }
                }
            }
            if (!TextUtils.isEmpty(ReadSession.txtAbGroup)) {
                chapter_parse.put("txtAB", ReadSession.txtAbGroup);
            }
            MineRely.sensorsTrack(eventName, chapter_parse);
            flush2();
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * 获取设备信息
     *
     * @param deviceInfoType 类型(imei,oaid...)
     * @param reqResult     结果
     * @param errMsg        错误信息
     * @param totalTime     启动时间
     * @param launchTime    获取耗时
     * @param errMsg2       非空时表示最终失败
     */
    public static void trackDeviceInfoStatus(String deviceInfoType, String reqResult,
                                             String errMsg, long totalTime, long launchTime, String errMsg2) {
        // The event name is fixed to task_toufang_oaid_imei whatever deviceInfoType holds; errMsg
        // is sent under oaid_err_msg only when it is non-empty.
        try {
            JSONObject imei_oaid_get_status = new JSONObject();
            imei_oaid_get_status.put("device_info_type", deviceInfoType);
            imei_oaid_get_status.put("get_status", reqResult);
            if (!TextUtils.isEmpty(errMsg)) {
                imei_oaid_get_status.put("oaid_err_msg", errMsg);
            }
            imei_oaid_get_status.put("launch_time", totalTime);
            imei_oaid_get_status.put("device_info_get_time", launchTime);
            // oaid_is_final_err is true exactly when errMsg2 is non-empty; the text of errMsg2
            // itself is not sent.
            if (!TextUtils.isEmpty(errMsg2)) {
                imei_oaid_get_status.put("oaid_is_final_err", true);
            } else {
                imei_oaid_get_status.put("oaid_is_final_err", false);
            }
            imei_oaid_get_status.put("imei", PluginRely.getIMEI(false));
            // imei and imei_v2 are both read with getIMEI(false), so they carry values from the
            // same source.
            imei_oaid_get_status.put("imei_v2", PluginRely.getIMEI(false));
            imei_oaid_get_status.put("oaid", PluginRely.getOaid());
            // The Android ID is passed through DeviceIdUtil.encode before it is put in the event.
            imei_oaid_get_status.put("android_id", DeviceIdUtil.encode(DeviceInfor.getAndroidId()));
            MineRely.sensorsTrack("task_toufang_oaid_imei", imei_oaid_get_status);
            flush2();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * oaid userid 获取结果上报
     *
     * @param getStatus          结果
     * @param oaidErrorCode      错误码
     * @param oaidErrMsg         错误提示
     * @param launciTime         启动时间
     * @param getTime            获取耗时
     */
    public static void trackOaidUserId(String getStatus, String oaidErrorCode, String oaidErrMsg,
                                       long launciTime, long getTime) {
        // Status, error code and message are each sent only when non-empty, the code under
        // oaid_nget_status; unlike trackDeviceInfoStatus there is no final-error flag, and the
        // event name is fixed to task_toufang_get_userid.
        try {
            JSONObject imei_oaid_get_status = new JSONObject();
            if (!TextUtils.isEmpty(getStatus)) {
                imei_oaid_get_status.put("oaid_get_status", getStatus);
            }
            if (!TextUtils.isEmpty(oaidErrorCode)) {
                imei_oaid_get_status.put("oaid_nget_status", oaidErrorCode);
            }
            if (!TextUtils.isEmpty(oaidErrMsg)) {
                imei_oaid_get_status.put("oaid_err_msg", oaidErrMsg);
            }
            imei_oaid_get_status.put("launch_time", launciTime);
            imei_oaid_get_status.put("oaid_get_time", getTime);
            imei_oaid_get_status.put("imei", PluginRely.getIMEI(false));
            imei_oaid_get_status.put("imei_v2", PluginRely.getIMEI(false));
            imei_oaid_get_status.put("oaid", PluginRely.getOaid());
            imei_oaid_get_status.put("android_id", DeviceIdUtil.encode(DeviceInfor.getAndroidId()));
            MineRely.sensorsTrack("task_toufang_get_userid", imei_oaid_get_status);
            flush2();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 启动接口调用
     *
     * @param requestNum   请求次数
     * @param desc         请求步骤
     * @param status       请求结果
     * @param errMsg       错误描述
     * @param bookID       书籍id
     * @param type         上报类型
     */
    public static void trackLaunchRequest(int requestNum, int desc, String status, String errMsg, String bookID, int type) {
        // Sends launch_req without a flush, so it leaves with the SDK's normal upload; desc is an
        // int sent as req_step, and errMsg and bookID are sent even when empty.
        try {
            JSONObject launch_req = new JSONObject();
            launch_req.put("req_num", requestNum);
            launch_req.put("req_step", desc);
            launch_req.put("req_result", status);
            launch_req.put("err_msg", errMsg);
            launch_req.put("imei", PluginRely.getIMEI(false));
            launch_req.put("imei_v2", PluginRely.getIMEI(false));
            launch_req.put("oaid", PluginRely.getOaid());
            launch_req.put("android_id", DeviceIdUtil.encode(DeviceInfor.getAndroidId()));
            launch_req.put("type", type);
            launch_req.put("bookid", bookID);
            MineRely.sensorsTrack("launch_req", launch_req);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void noopTrackWithFlag(String eventName, int reqNum, String reqStep, String status, String errMsg, String bookID, boolean currentFlag) {

    }

    public static void noopLaunchTrack(int requestNum, int desc, String status, String errMsg, String bookID, int type) {

    }
    /**
     * 设置用户属性 单个profileSetOne
     *
     * @param key
     * @param value
     */
    public static void profileSetOne(String key, Object value) {
        // Wraps one key/value pair and hands it to profileSetWithPackage, which adds package_id; a
        // null key makes put throw JSONException, which is printed and nothing is sent.
        try {
            JSONObject properties = new JSONObject();
            properties.put(key, value);
            profileSetWithPackage(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds package_id to the caller's own object, so the caller sees the extra key afterwards; a
     * null object reaches profileSet without it.
     */
    public static void profileSetWithPackage(JSONObject properties) {
        if (properties != null) {
            try {
                properties.put("package_id", "com.dorvadex.ddRead");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SensorsDataAPI.sharedInstance().profileSet(properties);
    }

    /**
     * 阅读过程中的操作
     *
     * @param chapterId
     * @param positionId
     * @param type
     * @param contentId
     */
    public static void trackOperationWhileReading(String chapterId, String positionId, String type, String contentId) {
        // Parameters map by position, not by name: chapterId to item_id, positionId to item_type,
        // type to operation_type and contentId to button_name. The wrapper methods at the end pass
        // their book id, item type, operation and button in that order, so they land on these
        // keys.
        try {
            JSONObject operation_while_reading = new JSONObject();
            operation_while_reading.put("item_id", chapterId);
            operation_while_reading.put("item_type", positionId);
            operation_while_reading.put("operation_type", type);
            operation_while_reading.put("button_name", contentId);
            trackWithPageCheck("operation_while_reading", operation_while_reading);
        } catch (Exception e) {
        }
    }

    /**
     * Same four fields plus button_number; trackReadSettingValue passes its setting value as the
     * number.
     */
    public static void trackOperationWhileReadingWithNumber(String chapterId, String positionId, String type, String contentId, int number) {
        try {
            JSONObject operation_while_reading = new JSONObject();
            operation_while_reading.put("item_id", chapterId);
            operation_while_reading.put("item_type", positionId);
            operation_while_reading.put("operation_type", type);
            operation_while_reading.put("button_name", contentId);
            operation_while_reading.put("button_number", number);
            trackWithPageCheck("operation_while_reading", operation_while_reading);
        } catch (Exception e) {
        }
    }

    /**
     * 上报注册消耗时间
     */
    public static void trackRegisterTime(long time, int num, boolean isSuccess, String account, String errorMsg) {
        // Goes through MineRely.sensorsTrack without page fields and without a flush; account and
        // errorMsg are sent as given.
        try {
            JSONObject register_time = new JSONObject();
            register_time.put("use_time", time);
            register_time.put("retry_num", num);
            register_time.put("is_success", isSuccess);
            register_time.put("account", account);
            register_time.put("errorMsg", errorMsg);
            MineRely.sensorsTrack("register_time", register_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands channel and version to the SDK's trackAppInstall rather than to track, so page fields
     * are not added.
     */
    public static void trackAppInstall2() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("channel_id", Device.channelId);//应用渠道
            properties.put("version_id", Device.APP_UPDATE_VERSION);//版本号
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds user profile properties, not an event: channel, version, OS, model, release and
     * notification state, saved through profileSetWithPackage with package_id added.
     */
    public static void trackDeviceProfile() {
        try {
            JSONObject profileJson = new JSONObject();
            profileJson.put("channel_id", Device.channelId);//应用渠道
            profileJson.put("version_id", Device.APP_UPDATE_VERSION);//版本号
            profileJson.put("platform", "Android");//操作系统
            profileJson.put("phone_type", android.os.Build.MODEL);//手机型号
            profileJson.put("system_version", android.os.Build.VERSION.RELEASE);//系统版本
            // On SDK levels above 19 the notification state is read from
            // NotificationRemindManager; otherwise it is reported as false.
            if (android.os.Build.VERSION.SDK_INT > 19) {
                profileJson.put("is_open_notification", NotificationRemindManager.isNotificationEnabled(IreaderApplication.getInstance().getAppContext()));//是否开启通知
            } else {
                profileJson.put("is_open_notification", false);
            }
            // 用户属性一般是指用户在你的产品中标签信息
            profileSetWithPackage(profileJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void updateAndroidIdCollection() {
        // Re-reads the privacy choice into the running SDK's config so Android ID collection
        // follows a later agreement; when the SDK returns no config nothing happens.
        SAConfigOptions configOptions = SensorsDataAPI.getConfigOptions();
        if (configOptions != null) {
            configOptions.enableCollectAndroidId(PrivacyDialogHelper.isPrivacyAgreed());
        }
    }

    /**
     * 立即向SA服务器发送数据
     */
    public static void flush2() {
        SensorsDataAPI.sharedInstance().flush();
    }


    /**
     * Sends click_Item with position fixed to the read page name; chapterId goes as an int under
     * chapters_id and buttonName under button.
     */
    public static void trackClickItemChapter(String bookId, int chapterId, String buttonName) {
        try {
            JSONObject clickItem = new JSONObject();
            clickItem.put(POSITION, READ_PAGE);
            clickItem.put(ITEM_ID, bookId);
            clickItem.put(CHAPTERS_ID, chapterId);
            clickItem.put(BUTTON, buttonName);
            trackWithPageCheck(CLICK_ITEM, clickItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按页面、位置、按钮、内容上报
     *
     * @param eventName    事件名称
     * @param blockParams  page
     * @param postionName  position
     * @param contentParam button
     * @param buttonName   content
     */
    public static void trackPageButton(String eventName, String blockParams, String postionName,
                                       String contentParam, String buttonName) {
        // Keys and parameters cross: contentParam goes to button and buttonName to content. The
        // page value set here is then replaced by the current page in trackWithPageCheck unless it
        // is one of that method's exempt page names.
        try {
            JSONObject pageButtonJson = new JSONObject();
            pageButtonJson.put("page", blockParams);
            pageButtonJson.put("position", postionName);
            pageButtonJson.put("button", contentParam);
            pageButtonJson.put("content", buttonName);
            trackWithPageCheck(eventName, pageButtonJson);
        } catch (Exception ex) {
            //错误处理
        }
    }

    /**
     * Sends get_jilu_content with position, top_tab, duanju_name and duanju_id, plus the page
     * fields from trackWithPageCheck.
     */
    public static void trackGetJiluContent(String position, String topTab, String duanjuName, String duanJuId) {
        try {
            JSONObject getItem = new JSONObject();
            getItem.put(POSITION, position);
            getItem.put(TOP_TAB, topTab);
            getItem.put(DUANJU_NAME, duanjuName);
            getItem.put(DUANJU_ID, duanJuId);
            trackWithPageCheck("get_jilu_content", getItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * get_Item exposure for the ad float layer: block "Item" and content are fixed here, position
     * and the two ids come from the caller, and exceptions are dropped silently.
     */
    public static void trackGetAdFloat(String position, String positionId, String contentId) {
        try {
            JSONObject getItem = new JSONObject();
            getItem.put(POSITION, position);
            getItem.put(BLOCK, "Item");
            getItem.put(CONTENT, "广告浮层");
            getItem.put(POSITION_ID, positionId);
            getItem.put(CONTENT_ID, contentId);
            trackWithPageCheck("get_Item", getItem);
        } catch (Exception e) {
        }
    }

    /**
     * Click counterpart of trackGetAdFloat, sent as click_Item with the button added and otherwise
     * the same fields.
     */
    public static void trackClickAdFloat(String position, String positionId, String contentId, String button) {
        try {
            JSONObject getItem = new JSONObject();
            getItem.put(POSITION, position);
            getItem.put(BLOCK, "Item");
            getItem.put(CONTENT, "广告浮层");
            getItem.put(POSITION_ID, positionId);
            getItem.put(CONTENT_ID, contentId);
            getItem.put(BUTTON, button);
            trackWithPageCheck("click_Item", getItem);
        } catch (Exception e) {
        }
    }

    /**
     * Null or empty actions are dropped before any object is built, so no push_pop_up event is
     * sent for them.
     */
    public static void trackPushPopUp(String action) {

        if (TextUtils.isEmpty(action)){
            return;
        }
        try {
            JSONObject page = new JSONObject();
            page.put(ACTION, action);
            trackWithPageCheck(PUSH_POP_UP, page);
        } catch (Exception ex) {
            //错误处理
        }
    }

    /**
     * Only an empty event name is rejected; empty or null item id and type are still sent.
     */
    public static void trackItemIdType(String eventName, String itemId, String itemType) {
        if (TextUtils.isEmpty(eventName)){
            return;
        }
        try {
            JSONObject page = new JSONObject();
            page.put(ITEM_ID, itemId);
            page.put(ITEM_TYPE, itemType);
            trackWithPageCheck(eventName, page);
        } catch (Exception ex) {
            //错误处理
        }
    }

    /**
     * click_Item for the content-unlock button on the read page: content goes to button, button to
     * content_number and position to position_number, with block set to the read page name.
     */
    public static void trackUnlockClick(String content, String itemId, int chapterId, int position, String button) {

        try {
            JSONObject getJsonObject = new JSONObject();
            getJsonObject.put(BLOCK, READ_PAGE);
            getJsonObject.put(POSITION, "阅读页内容解锁广告位");
            getJsonObject.put(CONTENT, "内容解锁按钮");
            getJsonObject.put(POSITION_NUMBER, position);
            getJsonObject.put(BUTTON, content);
            getJsonObject.put(ITEM_ID, itemId);
            getJsonObject.put(CHAPTERS_ID, chapterId);
            getJsonObject.put("content_number", button);
            trackWithPageCheck(CLICK_ITEM, getJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exposure counterpart sent as get_Item; it carries position_id in place of the content_number
     * that trackUnlockClick sends.
     */
    public static void trackGetUnlockItem(String content, String itemId, int chapterId, int position, String positionId) {

        try {
            JSONObject getJsonObject = new JSONObject();
            getJsonObject.put(BLOCK, READ_PAGE);
            getJsonObject.put(POSITION, "阅读页内容解锁广告位");
            getJsonObject.put(CONTENT, "内容解锁按钮");
            getJsonObject.put(POSITION_NUMBER, position);
            getJsonObject.put(BUTTON, content);
            getJsonObject.put(ITEM_ID, itemId);
            getJsonObject.put(CHAPTERS_ID, chapterId);
            getJsonObject.put(POSITION_ID, positionId);
            trackWithPageCheck(GET_ITEM, getJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 运营位曝光上报
     */
    public static void trackGetItem(String page, String block, String position, String content, String button) {

        // Sent through MineRely.sensorsTrack, so the page given here is not replaced from
        // pageBundle by this class the way trackWithPageCheck would.
        try {
            JSONObject page_check_bottom = new JSONObject();
            page_check_bottom.put(ACTIVITY_BUNDLE_PAGE, page);
            page_check_bottom.put(BLOCK, block);
            page_check_bottom.put(POSITION, position);
            page_check_bottom.put(CONTENT, content);
            page_check_bottom.put(BUTTON, button);
            MineRely.sensorsTrack(GET_ITEM, page_check_bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加入书架
     *
     * @param bookId          书籍id
     * @param isRealRead      是否用户主动加入
     * @param currentLocation 用户主动加入时的位置
     */
    public static void trackJoinBookshelf(String bookId, boolean isRealRead, String currentLocation) {
        // isRealRead is sent as is_user_add; current_location is added only when it is true, and
        // item_type is set to book in every case.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(IS_USER_ADD, isRealRead);
            if (isRealRead) {
                jsonObject.put(CURRENT_LOCATION, currentLocation);
            }
            jsonObject.put(ITEM_ID, bookId);
            jsonObject.put(ITEM_TYPE, BOOK);
            trackWithPageCheck(JOIN_BOOKSHELF, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 奖励相关点击
     */
    public static void trackRewardClick(String buttonName, String positionId, String itemId, String amount) {
        // buttonName is used as the event name, so an empty one returns early; positionId goes to
        // item_id, itemId to click_item_id and amount to reward_type1, with item_type fixed to
        // book.
        if (TextUtils.isEmpty(buttonName)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID, positionId);
            jsonObject.put(ITEM_TYPE, BOOK);
            jsonObject.put(CLICK_ITEM_ID, itemId);
            jsonObject.put(REWARD_TYPE_1, amount);
            trackWithPageCheck(buttonName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites key in the event with the current page value, or "none" through
     * getBundleStringOrNone when the page state lacks it.
     */
    private static void putPageBundleValue(JSONObject jsonObject, String key) throws Exception {
        jsonObject.put(key, getBundleStringOrNone(pageBundle, key));
    }


    public static void trackCloseWindow(String bookId, String buttonName) {
        try {
            JSONObject closeWindow = new JSONObject();
            closeWindow.put(ITEM_ID, bookId);
            closeWindow.put(BUTTON_NAME, buttonName);
            trackWithPageCheck(CLOSE_WINDOW, closeWindow);
        } catch (Exception e) {
        }
    }

    /**
     * popup_Window exposure with block fixed to "Page"; trackDialogShow forwards here unchanged.
     */
    public static void trackPopupWindow(String position, String content) {
        try {
            JSONObject popupWindow = new JSONObject();
            popupWindow.put(POSITION, position);
            popupWindow.put(BLOCK, "Page");
            popupWindow.put(CONTENT, content);
            trackWithPageCheck(POPUP_WINDOW_EVENT, popupWindow);
        } catch (Exception e) {
        }
    }

    /**
     * Parameters shift one key along: windowType to position, position to content and content to
     * button, with block fixed to "Item".
     */
    public static void trackClickWindow(String windowType, String position, String content) {
        try {
            JSONObject clickWindow = new JSONObject();
            clickWindow.put(POSITION, windowType);
            clickWindow.put(BLOCK, "Item");
            clickWindow.put(CONTENT, position);
            clickWindow.put(BUTTON, content);
            trackWithPageCheck(CLICK_WINDOW_EVENT, clickWindow);
        } catch (Exception e) {
        }
    }

    /**
     * chapters_id carries the position argument here, next to item_id and click_item_id, sent as
     * reading_exposure_bookshow.
     */
    public static void trackBookshowExposure(String position, String itemId, String clickItemId) {
        try {
            JSONObject getItem = new JSONObject();
            getItem.put(CHAPTERS_ID, position);
            getItem.put(ITEM_ID, itemId);
            getItem.put(CLICK_ITEM_ID, clickItemId);
            trackWithPageCheck(READING_EXPOSURE_BOOKSHOW, getItem);
        } catch (Exception e) {
        }
    }

    /**
     * book_source is sent in every case here, unlike trackItemClickWithSource where -1 leaves it
     * out.
     */
    public static void trackItemShow(String itemId, String showLocaltion, String itemType, int bookSource) {
        try {
            JSONObject getItem = new JSONObject();
            getItem.put(SHOW_LOCATION, showLocaltion);
            getItem.put(ITEM_ID, itemId);
            getItem.put(ITEM_TYPE, itemType);
            getItem.put("book_source", bookSource);
            trackWithPageCheck(ITEM_SHOW, getItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackItemClick(String itemId, String clickLocation, String itemType) {
        // -1 marks no source, so the click goes out without book_source.
        trackItemClickWithSource(itemId, clickLocation, itemType, -1);
    }

    public static void trackItemClickWithSource(String itemId, String clickLocation, String itemType, int bookSource) {
        try {
            JSONObject clickItem = new JSONObject();
            clickItem.put(CLICK_LOCATION, clickLocation);
            clickItem.put(ITEM_ID, itemId);
            clickItem.put(ITEM_TYPE, itemType);
            if (bookSource != -1) {
                clickItem.put(BOOK_SOURCE, bookSource);
            }
            trackWithPageCheck(ITEM_CLICK, clickItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 只补充 page_type 和 from_page_type 后上报 **/
    public static void trackWithoutPageCheck(String eventName, JSONObject properties) {
        // Overwrites page_type and from_page_type with current values but leaves page and
        // from_page as the caller set them; the marker key is removed whether or not it was
        // present.
        try {
            putPageBundleValue(properties,ACTIVITY_BUNDLE_PAGE_TYPE);
            putPageBundleValue(properties,ACTIVITY_BUNDLE_FROM_PAGE_TYPE);
            properties.remove("isNotReplacePage___");
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * page_type and page are replaced from pageBundle unless the event's own page is one of three
     * exempt names, the event is click_freq_content or get_freq_content, or isNotReplacePage___ is
     * true; from_page_type and from_page are overwritten in every case. Example: with current page
     * P, an event carrying page Q and no marker is sent with page P.
     */
    public static void trackWithPageCheck(String eventName, JSONObject properties) {
        try {
            if (!"视频频道页".equals(properties.optString(ACTIVITY_BUNDLE_PAGE)) && !"广告点击行为会员插页".equals(properties.optString(ACTIVITY_BUNDLE_PAGE)) && !"体验会员到期提醒会员插页".equals(properties.optString(ACTIVITY_BUNDLE_PAGE)) && !"click_freq_content".equals(eventName) && !"get_freq_content".equals(eventName) && !properties.optBoolean("isNotReplacePage___")) {
                putPageBundleValue(properties, ACTIVITY_BUNDLE_PAGE_TYPE);
                putPageBundleValue(properties,ACTIVITY_BUNDLE_PAGE);
            }

            putPageBundleValue(properties,ACTIVITY_BUNDLE_FROM_PAGE_TYPE);
            putPageBundleValue(properties,ACTIVITY_BUNDLE_FROM_PAGE);
            // The internal marker key is stripped here so it is not sent to the SDK as a property.
            properties.remove("isNotReplacePage___");
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 复制操作属性值 **/
    public static void copyOptFields(JSONObject target, JSONObject source, String... keys) throws JSONException {
        // Copies each listed key whose value in source is present; absent keys leave target
        // unchanged, while a JSON null (JSONObject.NULL) is not Java null and is copied.
        if (keys.length == 0) {
            return;
        }
        for (String key : keys) {
            Object value = source.opt(key);
            if (value != null) {
                target.put(key, value);
            }
        }
    }


    /**
     * The two TTS task reporters share trackTaskResult and differ only in the event name.
     */
    public static void trackTaskTtsFirst(String result, String msg) {
        trackTaskResult("task_ttsfirst", result, msg);
    }

    public static void trackTaskTtsDay(String result, String msg) {
        trackTaskResult("task_ttsday", result, msg);
    }

    /**
     * Sends result and msg as given, with page fields added by trackWithPageCheck; errors are
     * dropped silently.
     */
    private static void trackTaskResult(String eventName, String result, String msg) {
        try {
            JSONObject ttsp = new JSONObject();
            ttsp.put(RESULT, result);
            ttsp.put("msg", msg);
            trackWithPageCheck(eventName, ttsp);
        } catch (Exception e) {
            //错误处理
        }
    }


    public static void trackGetPlayContent(String itemId, String buttonName, String itemType) {
        try {
            JSONObject getTtsplayContent = new JSONObject();
            getTtsplayContent.put(POSITION, "pendant");
            getTtsplayContent.put(BOOK_ID, itemId);
            getTtsplayContent.put(BOOK_NAME, buttonName);
            getTtsplayContent.put(BOOK_TYPE, itemType);
            // itemType "tts" selects get_ttsplay_content and any other value
            // get_listenplay_content; a null itemType throws on equals, so the event is dropped.
            trackWithPageCheck(itemType.equals("tts") ? "get_ttsplay_content" : "get_listenplay_content", getTtsplayContent);
        } catch (Exception e) {
        }
    }

    /**
     * 播放挂件点击上报
     */
    public static void trackTtsPlayContent(String itemId, String buttonName, String itemType) {
        try {
            JSONObject clickTtsplayContent = new JSONObject();
            clickTtsplayContent.put(POSITION, "pendant");
            clickTtsplayContent.put(BOOK_ID, itemId);
            clickTtsplayContent.put(BOOK_NAME, buttonName);
            clickTtsplayContent.put(BOOK_TYPE, itemType);
            // The click uses one event name whatever the type, and the type goes only into
            // book_type.
            trackWithPageCheck("click_ttsplay_content", clickTtsplayContent);
        } catch (Exception e) {
        }
    }


    /**
     * 页面浏览上报
     */
    public static void trackViewScreenObject(Object object) {
        // Passes the object straight to the SDK's trackViewScreen, with no page fields from
        // pageBundle.
        SensorsDataAPI.sharedInstance().trackViewScreen(object);
    }

    /**
     * 页面浏览上报
     *
     * @param activity
     */
    public static void trackViewScreenActivity(Activity activity) {
        SensorsDataAPI.sharedInstance().trackViewScreen(activity);
    }

    // 计时事件
    public static String trackTimerStart2(String eventName) {
        // Returns the SDK's result unchanged; the end, pause and resume wrappers below also pass
        // straight to the SDK.
        return SensorsDataAPI.sharedInstance().trackTimerStart(eventName);
    }

    /**
     * obj holds the properties for the ending event; it reaches the SDK directly, without the page
     * fields trackWithPageCheck would add.
     */
    public static void trackTimerEnd2(String eventName, JSONObject obj) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, obj);

    }

    public static void trackTimerPause2(String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerPause(eventName);
    }


    public static void trackTimerResume2(String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerResume(eventName);
    }


    /**
     * 边听边读曝光，附带 tts 状态和是否首次展示
     */
    public static void trackGetReadContent() {
        try {
            JSONObject XXX = new JSONObject();
            XXX.put(POSITION, "边听边读");
            XXX.put("get_status", getTtsStatus());
            // is_first_readlisten reads the stored flag with true as default, and the flag is set
            // false after sending, so only the first exposure reports true until the flag is
            // reset.
            XXX.put("is_first_readlisten", SPHelperTemp.getInstance().getBoolean("sp_key_is_show_readlisten", true));
            trackWithPageCheck("get_read_content", XXX);
            // Set after trackWithPageCheck, which catches its own errors, so a failed send still
            // clears the flag.
            SPHelperTemp.getInstance().setBoolean("sp_key_is_show_readlisten", false);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 边听边读点击，附带 tts 状态
     */
    public static void trackClickReadContent() {
        try {
            JSONObject XXX = new JSONObject();
            XXX.put(POSITION, "边听边读");
            // Clicks send the same position and TTS status but no first-time flag.
            XXX.put("get_status", getTtsStatus());
            trackWithPageCheck("click_read_content", XXX);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    // ---- Calls under the names the callers use; each one sends the event its name tells of,
    // through the helpers above.

    public static void track(String eventName, JSONObject properties) {
        // Same behaviour as trackWithPageCheck, page replacement rules included.
        trackWithPageCheck(eventName, properties);
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        trackWithPageCheck(eventName, properties);
    }

    /**
     * A reading operation: book id, item type, operation and button.
     */
    public static void trackEvent(String bookId, String itemType, String operation, String button) {
        // Picked by argument count: four strings send operation_while_reading, while the
        // two-argument form sends the given event name.
        trackOperationWhileReading(bookId, itemType, operation, button);
    }

    /**
     * A click on a button of a position, sent as the given event.
     */
    public static void trackClick(String eventName, String position, String button) {
        // eventName is sent as given, with only position and button set before the page fields are
        // added.
        try {
            JSONObject properties = new JSONObject();
            properties.put(POSITION, position);
            properties.put(BUTTON, button);
            trackWithPageCheck(eventName, properties);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * A reading operation: book id, item type, operation and button.
     */
    public static void trackClick(String bookId, String itemType, String operation, String button) {
        // Four strings go to operation_while_reading, unlike the three-argument trackClick, which
        // sends its own event name.
        trackOperationWhileReading(bookId, itemType, operation, button);
    }

    /**
     * trackClickMenu and the book, chapter-list, read-setting and reader wrappers below all send
     * operation_while_reading, so only the caller's values tell them apart in the data.
     */
    public static void trackClickMenu(String bookId, String itemType, String operation, String button) {
        trackOperationWhileReading(bookId, itemType, operation, button);
    }

    /**
     * A book item clicked, with where it was shown and the source of the book.
     */
    public static void trackBookClick(String itemId, String clickLocation, String itemType, int bookSource) {
        // A bookSource of -1 drops book_source, as in trackItemClick.
        trackItemClickWithSource(itemId, clickLocation, itemType, bookSource);
    }

    public static void trackBookEvent(String bookId, String itemType, String operation, String button) {
        trackOperationWhileReading(bookId, itemType, operation, button);
    }

    public static void trackBookOperation(String bookId, String itemType, String operation, String button) {
        trackOperationWhileReading(bookId, itemType, operation, button);
    }

    public static void trackChapterListAction(String bookId, String itemType, String operation, String button) {
        trackOperationWhileReading(bookId, itemType, operation, button);
    }

    public static void trackReadSetting(String bookId, String itemType, String operation, String button) {
        trackOperationWhileReading(bookId, itemType, operation, button);
    }

    public static void trackReadSettingClick(String bookId, String itemType, String operation, String button) {
        trackOperationWhileReading(bookId, itemType, operation, button);
    }

    public static void trackReaderOperation(String bookId, String itemType, String operation, String button) {
        trackOperationWhileReading(bookId, itemType, operation, button);
    }

    public static void trackReadSettingValue(String bookId, String itemType, String operation, String button, int value) {
        // value becomes button_number on the operation_while_reading event.
        trackOperationWhileReadingWithNumber(bookId, itemType, operation, button, value);
    }

    /**
     * An item shown: page, block, position, content and button.
     */
    public static void trackShow(String page, String block, String position, String content, String button) {
        // Keeps its page as given, since trackGetItem does not go through trackWithPageCheck.
        trackGetItem(page, block, position, content, button);
    }

    public static void trackDialogShow(String position, String content) {
        trackPopupWindow(position, content);
    }

    public static void trackDialogClick(String position, String content, String button) {
        // Through trackClickWindow's shifted parameters the values land on matching keys: position
        // to position, content to content and button to button.
        trackClickWindow(position, content, button);
    }

    /**
     * A page shown, under the page type and page given here.
     */
    public static void trackPageShow(String pageType, String page) {
        // The marker keeps the given page_type and page from being replaced by the current page,
        // while from_page_type and from_page still come from pageBundle. pageBundle itself is not
        // switched, so the page reported here does not become the current page.
        try {
            JSONObject properties = new JSONObject();
            properties.put(ACTIVITY_BUNDLE_PAGE_TYPE, pageType);
            properties.put(ACTIVITY_BUNDLE_PAGE, page);
            properties.put("isNotReplacePage___", true);
            trackWithPageCheck(ENTER_PAGE, properties);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * An ad page (e.g. the insert page) shown within a page.
     */
    public static void trackAdShow(String pageType, String adPage) {
        // Sent as enter_Page like any other page, with adPage as the page value.
        trackPageShow(pageType, adPage);
    }

    public static void trackAddShelf(String bookId, boolean isRealRead, String currentLocation) {
        trackJoinBookshelf(bookId, isRealRead, currentLocation);
    }

    public static void trackTokenLoad(int bookId, int chapterId, int tokenLen, String detail) {
        trackLoadToken(bookId, chapterId, tokenLen, detail);
    }

    public static void setProperty(String key, String value) {
        // The value is stored as a user profile property with package_id added, not sent as an
        // event.
        profileSetOne(key, value);
    }

    /** The listen-while-reading entry shown. */
    public static void trackListenEntryShow() {
        trackGetReadContent();
    }

    /** The listen-while-reading float clicked. */
    public static void trackFloatClick() {
        // trackFloatClick and trackReadContent both send click_read_content, so the two entries
        // are not told apart by event name.
        trackClickReadContent();
    }

    /** Listening started from the reading menu. */
    public static void trackReadContent() {
        trackClickReadContent();
    }

    public static void trackDeviceIdEvent(String deviceInfoType, String reqResult, String errMsg,
                                          long totalTime, long getTime, String finalErrMsg) {
        // Both this and reportDeviceIdStatus send task_toufang_oaid_imei and flush at once.
        trackDeviceInfoStatus(deviceInfoType, reqResult, errMsg, totalTime, getTime, finalErrMsg);
    }

    public static void reportDeviceIdStatus(String deviceInfoType, String reqResult, String errMsg,
                                            long totalTime, long getTime, String finalErrMsg) {
        trackDeviceInfoStatus(deviceInfoType, reqResult, errMsg, totalTime, getTime, finalErrMsg);
    }

    public static void reportOaidStatus(String getStatus, String oaidErrorCode, String oaidErrMsg,
                                        long launchTime, long getTime) {
        // Sends task_toufang_get_userid and flushes at once.
        trackOaidUserId(getStatus, oaidErrorCode, oaidErrMsg, launchTime, getTime);
    }
}
