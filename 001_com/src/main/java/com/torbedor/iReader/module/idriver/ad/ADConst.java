/*
 * Collects string and int constants: labels for ad platforms and sources, command names, parameter
 * and storage keys, position and tactic IDs, reason codes, item IDs and message codes. It also has
 * one helper that checks a position ID against three aggregation IDs. Every field is public static
 * final with a constant initializer, so the compiler copies each value into the classes that use
 * it, and a changed value reaches a caller only after that caller is recompiled. Lookups match on
 * the literal value, never on the field name. The class keeps no mutable state and needs no call
 * order.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.text.TextUtils;

/**
 * Holds only constants and one static helper, and declares no constructor, so Java supplies a
 * public no-argument one; members are reached through the class name and no instance ever carries
 * state.
 */
public class ADConst {
    /**
     * The value repeats the field name exactly, in uppercase; a flag stored under this key is
     * found only by code that uses the identical literal, since any other spelling or case is a
     * different key.
     */
    public static final String AD_PATCH_IS_COLD_LAUNCH = "AD_PATCH_IS_COLD_LAUNCH";

    /**
     * The tag value is lowercase with underscores, unlike the uppercase platform labels below; a
     * case-sensitive comparison such as TextUtils.equals treats any differently cased string as a
     * different tag.
     */
    public static final String AD_SDK_INIT_TAG = "sdk_switch_hycoon";
    /**
     * The platform labels are short uppercase strings and all nineteen are distinct, so a chain of
     * equality checks on one label selects at most one platform.
     */
    public static final String AD_PLATFORM_GDT = "GDT";
    public static final String AD_PLATFORM_BD = "BD";
    public static final String AD_PLATFORM_TAKU = "TAKU";
    public static final String AD_PLATFORM_CSJ = "CSJ";
    /**
     * 阿里
     */
    public static final String AD_PLATFORM_AL = "AL";
    /**
     * 阿里幻彩
     */
    public static final String AD_PLATFORM_ALHC = "ALHC";
    /**
     * 七猫
     */
    public static final String AD_PLATFORM_QM = "QM";
    /**
     * VIVO
     */
    public static final String AD_PLATFORM_VIVO = "VIVO";
    /**
     * AL and ALHC above show why matching must be exact: AL is a prefix of ALHC, so a startsWith
     * test on AL would also accept ALHC, while TextUtils.equals keeps them apart.
     */
    public static final String AD_PLATFORM_CY = "CY";
    /**
     * 飞流
     */
    public static final String AD_PLATFORM_FL = "FL";
    /**
     * 拼多多
     */
    public static final String AD_PLATFORM_PDD = "PDD";
    /**
     * 京东
     */
    public static final String AD_PLATFORM_JD = "JD";

    public static final String AD_PLATFORM_APPIC = "APPIC";

    public static final String AD_PLATFORM_SIGMOB = "SIGMOB";

    public static final String AD_PLATFORM_HW = "HW";//华为

    public static final String AD_PLATFORM_KS = "KS";//快手

    public static final String AD_PLATFORM_TOPON = "TOPON";//TOPON广告商

    public static final String AD_PLATFORM_UBIX = "UBIX";

    public static final String AD_PLATFORM_XIAOMI= "XIAOMI";

    /**
     * GDT, CSJ and BD here equal the AD_PLATFORM_ values of the same names, so comparing an
     * incoming string against either the source or the platform constant gives the same result.
     */
    public static final String AD_SOURCE_GDT = "GDT";
    public static final String AD_SOURCE_CSJ = "CSJ";
    public static final int READ_UPDATE_AD_MIN_PAGE_COUNT = 3;
    public static final int READ_UPDATE_AD_RANDOM_BROUND = 6;
    /**
     * 30 * 1000 is folded at compile time to 30000, and the maximum 120 * 1000 to 120000, four
     * times the minimum; both fit easily in an int, so no long arithmetic is involved.
     */
    public static final int INTERVAL_AD_MIN_RELOAD = 30 * 1000;
    public static final int INTERVAL_AD_MAX_RELOAD = 120 * 1000;
    public static final String AD_SOURCE_BD = "BD";
    /**
     * WAYA, GDTYS and QMCP have no platform counterpart; GDTYS begins with GDT, so only an exact
     * equality test keeps it apart from AD_SOURCE_GDT.
     */
    public static final String AD_SOURCE_WAYA = "WAYA";
    public static final String AD_SOURCE_GDTYS = "GDTYS";
    /*七猫匹配广告侧*/
    public static final String AD_SOURCE_QMCPVIDEO = "QMCP";
    /**
     * These two extra keys use camelCase values, unlike the snake_case PARAM_ keys around them;
     * lookups are case-sensitive, so adSourceValid and adSource must be spelled exactly so.
     */
    public static final String EXTRA_PARAM_AD_VALID = "adSourceValid";
    public static final String EXTRA_PARAM_AD_SOURCE = "adSource";
    @Deprecated
    public static final String PARAM_CHANNEL_KEY = "param_channel_key";
    public static final String PARAM_INIT_SOURCE_FROM = "init";
    /**
     * no_ad_time is a prefix of both no_ad_time2 and no_ad_time_from, so these three keys are told
     * apart only by exact matching; the four param_no_ad_time_ keys below form a separate stem.
     */
    public static final String PARAM_NO_AD_TIME_FROM = "no_ad_time_from";
    public static final String PARAM_NO_AD_TIME = "no_ad_time";
    public static final String PARAM_NO_AD_TIME_NEW = "no_ad_time2";
    public static final String PARAM_NO_AD_TIME_ALL = "param_no_ad_time_all";
    public static final String PARAM_NO_AD_TIME_BOOK_ID = "param_no_ad_time_book_id";
    public static final String PARAM_NO_AD_TIME_PAGE = "param_no_ad_time_page";
    public static final String PARAM_NO_AD_TIME_MIX = "param_no_ad_time_mix";
    public static final String PARAM_CUSTOMER_FIRST_TITLE = "param_customer_first_title";

    public static final String NEED_PLAY_LISTEN_READ_AD_TIP = "need_play_listen_read_ad_tip";
    public static final String KEY_ECPM_LOCK_USED_COUNT = "key_ecpm_lock_used_count";
    public static final String KEY_ECPM_LOCK_USED_TIMESTAMP = "key_ecpm_lock_used_timestamp";
    public static final String LAUNCH_MINI_PROGRAM_STATUS_KEY = "launch_mini_program";
    public static final String RESPONSE_MINI_PROGRAM_STATUS_KEY = "response_mini_program";
    public static final String ECPM_MIX_PAGE_READEND = "ecpm_mix_page_readend";

    /**
     * 通用命令
     */
    public static final String COMMAND = "transact_command";
    /**
     * The command literals below mix styles: some are uppercase and equal their own field names,
     * others are snake_case or carry other words. The literal, not the Java name, is what must
     * agree between the code that sends a command and the code that checks it.
     */
    public static final String COMMAND_3VIDEO_IS_SHOW = "3VIDEOISSHOW";
    public static final String COMMAND_ADD_CHILD = "add_child";
    public static final String COMMAND_ADD_TEST_TOOLS = "command_add_test_tools";
    public static final String COMMAND_AD_VIDEO_COMPLETED = "AD_VIDEO_COMPLETED";
    public static final String COMMAND_AD_VIDEO_START = "AD_VIDEO_START";
    /**
     * Both ad-wall command values equal their field names in full, so tracing them by searching
     * for the name also finds every use of the literal.
     */
    public static final String COMMAND_AD_WALL_GET_AD_WALL_FRAGMENT_NAME = "COMMAND_AD_WALL_GET_AD_WALL_FRAGMENT_NAME";
    public static final String COMMAND_AD_WALL_IS_SHOW = "COMMAND_AD_WALL_IS_SHOW";
    public static final String COMMAND_AGREE_PRIVACY = "agree_privacy";
    public static final String COMMAND_CLICK_AD = "click_ad";
    public static final String COMMAND_CLOSE_AD = "close_ad";
    public static final String COMMAND_COIN = "common_coin";
    public static final String COMMAND_DESTROY_ACTIVITY_BOOK_BROWSER = "command_destroy_activity_book_browser";
    public static final String COMMAND_DIALOG_DISMISS = "command_dialog_dismiss";
    public static final String COMMAND_DIALOG_LISTENER = "command_dialog_listener";
    public static final String COMMAND_DIALOG_SHOW = "command_dialog_show";
    public static final String COMMAND_GET_HIGH_PRICE_MIX_AD_ECPM = "COMMAND_GET_HIGH_PRICE_MIX_AD_ECPM";
    public static final String COMMAND_INIT_AD_IMGS = "init_ad_imgs";
    /**
     * COMMAND_INIT_ARGS and COMMAND_SET_PARAMS carry a shelf_ prefix in their values that their
     * names lack; a search for their uses has to look for shelf_book_init_args and
     * shelf_set_params.
     */
    public static final String COMMAND_INIT_ARGS = "shelf_book_init_args";
    public static final String COMMAND_INIT_CY_SDK = "init_cy_sdk";
    /**
     * Interstitial_SHOW mixes cases; PARAM_INTERSTITIAL_SHOW further down holds
     * is_Interstitial_show, so the command and that parameter key are different strings.
     */
    public static final String COMMAND_INTERSTITIAL_SHOW = "Interstitial_SHOW";
    public static final String COMMAND_IS_INIT_AD_SDK = "is_init_ad_sdk";
    public static final String COMMAND_IS_PATCH_PAGE = "is_patch_page";
    public static final String COMMAND_IS_SHOW_AD = "is_show_ad";
    public static final String COMMAND_IS_SHOW_CTR = "is_show_ctr";
    public static final String COMMAND_IS_VIDEO_AD = "command_is_video_ad";
    public static final String COMMAND_KT_OCCUR_BY_SYSTEM = "COMMAND_KT_OCCUR_BY_SYSTEM";
    public static final String COMMAND_KT_OCCUR_BY_USER = "COMMAND_KT_OCCUR_BY_USER";
    public static final String COMMAND_LOAD_AD_BY_POSITION = "command_load_ad_by_position";
    public static final String COMMAND_LOAD_AD_FORCE = "command_load_ad_force";
    public static final String COMMAND_OPEN_BOOK_SUCCESS = "COMMAND_OPEN_BOOK_SUCCESS";
    /**
     * The value starts with notice_ rather than command_, so the Java name and the literal
     * diverge, and only the literal decides a match.
     */
    public static final String COMMAND_PAGE_CHANGED = "notice_read_page_changed";
    public static final String COMMAND_REPORT_CACHE_COOL_HIGH_PRICE = "command_report_cache_cool_high_price";
    public static final String COMMAND_REPORT_EXPOSE_POSITION = "command_report_expose_position";
    public static final String COMMAND_REQUEST_TACTIC = "request_tactic";
    public static final String COMMAND_SET_PARAMS = "shelf_set_params";
    public static final String COMMAND_SET_VIDEO_CALLBACK = "set_video_callback";
    public static final String COMMAND_VIDEO_TOTAL_REMAIN_COUNT = "command_video_total_remain_count";

    /**
     * 广告接口参数
     */
    public static final String PARAM_IS_AD_SWITCH_BID = "IS_AD_SWITCH_BID";
    //图书标识
    public static final String COMMAND_BOOK_TYPE = "bookType";
    //是否是下一页翻页请求
    public static final String PARAM_IS_NEXT_FLIP = "is_next_flip";
    /**
     * is_asset, is_finebook and is_freebook are three separate keys, so any combination of them
     * can be set at once; nothing in these constants makes them exclusive.
     */
    public static final String PARAM_IS_ASSET = "is_asset";
    public static final String PARAM_IS_FINEBOOK = "is_finebook";
    public static final String PARAM_IS_FREEBOOK = "is_freebook";

    public static final String PARAM_IS_NET_AD = "param_is_net_ad";

    /**
     * codeId is camelCase like the extra keys above, so an entry stored under code_id would not be
     * found with PARAM_CODE_ID.
     */
    public static final String PARAM_CODE_ID = "codeId";

    //换肤
    //开关
    public static final String PARAM_BG_IMG = "bg_img";
    //背景色
    public static final String PARAM_BACK_COLOR = "back_color";
    //模式
    public static final String PARAM_USE_BG_IMG = "user_bg_img";
    //字体色
    public static final String PARAM_FONT_COLOR = "fontColor";
    /**
     * theme_change and theme_name are different literals, so the command and the theme name it
     * refers to never collide when both sit in one keyed map.
     */
    public static final String COMMAND_THEME_CHANGE = "theme_change";
    public static final String PARAM_THEME_NAME = "theme_name";

    /**
     * refresh is also the value of COMMAND_REFRESH declared later, so one literal serves as both a
     * parameter key and a command name, and comparing against either constant gives the same
     * answer.
     */
    public static final String PARAM_REFRESH = "refresh";
    //是否开启夜间模式
    public static final String PARAM_ENABLE_NIGHT = "enableNight";
    // 全屏广告
    // 书籍ID
    public static final String PARAM_BOOK_ID = "book_id";
    // 书籍名字
    public static final String PARAM_BOOK_NAME = "book_name";
    // 章节名字
    public static final String PARAM_CHAPTER_NAME = "chapter_name";
    // 章节序号
    public static final String PARAM_CHAPTER_INDEX = "chapter_index";

    // 是否存在上一章节标志
    public static final String PARAM_HAS_PREV_CHAPTER = "hasPrevChapter";

    // 本书已无广告章节显示标志
    public static final String PARAM_NOAD_CHAP = "noAdChap";

    // 网络类型
    public static final String PARAM_NET_TYPE = "net_type";

    // 剩余时间
    public static final String PARAM_REST_TIME = "rest_time";

    // 阅读时间
    public static final String PARAM_READ_TIME = "read_time";

    // 当前书籍阅读时间
    public static final String PARAM_READ_TIME_CUR_BOOK = "read_time_cur_book";

    // 广告关闭标志
    public static final String PARAM_IS_REMOVE_AD = "is_remove_ad";

    //请求类型标记(启动 安装  中)
    public static final String PARAM_POSITION_ID = "position_id";
    //场景/广告位ID
    public static final String PARAM_LEVEL_ID = "levelId";
    //父场景/广告位ID
    public static final String PARAM_PARENT_LEVEL_ID = "parentLevelId";
    //书籍id
    public static final String PARAM_BOOK_VIEW_ID = "book_view_id";

    /**
     * The page keys that follow mix two styles: some values carry a param_ prefix (param_is_next,
     * param_new_chapter) and others do not (page_index, is_reload_page), so callers must copy each
     * literal exactly.
     */
    public static final String PARAM_IS_CHAPTER_LAST_PAGE = "is_chapter_last_page";
    public static final String PARAM_IS_INSERT_AD_ITEM_IN_CURT_PAGE = "is_insert_ad_item_in_curt_page";
    public static final String PARAM_PAGE_INDEX = "page_index";
    /**
     * The old and new chapter and page keys have four distinct values, so one map can hold the
     * previous and the current position together without overwriting either.
     */
    public static final String PARAM_PAGE_IS_NEXT = "param_is_next";
    public static final String PARAM_PAGE_NEW_CHAPTER = "param_new_chapter";
    public static final String PARAM_PAGE_NEW_PAGE = "param_new_page";
    public static final String PARAM_PAGE_OLD_CHAPTER = "param_old_chapter";
    public static final String PARAM_PAGE_OLD_PAGE = "param_old_page";
    public static final String PARAM_PAGE_RESUME = "param_is_resume";
    public static final String PARAM_IS_RELOAD_PAGE = "is_reload_page";
    public static final String PARAM_NEXT_CHAP_IS_ARRIVED_CHAP_LOCK = "next_chap_is_arrived_chap_lock";
    public static final String PARAM_SENSORS_PAGE_CHANGE = "sensors_page_change";
    // 自动阅读模式是否加载广告
    public static final String PARAM_IS_AUTO_SCROLLING = "is_auto_scrolling";
    /**
     * PARAM_AD_KEY and PARAM_HTML share topics with COMMAND_SET_AD_KEY and COMMAND_GET_HTML
     * further down, but their values param_ad_key and param_html differ from set_ad_key and
     * get_html, so a command string never equals its parameter key.
     */
    public static final String PARAM_AD_KEY = "param_ad_key";
    public static final String PARAM_RES_ID = "param_res_id";
    public static final String PARAM_HTML = "param_html";
    /**
     * Each of these three keys differs from the matching COMMAND_ constant (command_is_video_ad,
     * is_show_ad, is_patch_page) by its param_ prefix, which keeps commands and keys apart when
     * both travel in one map.
     */
    public static final String PARAM_IS_VIDEO_AD = "param_is_video_ad";
    public static final String PARAM_IS_SHOW_AD = "param_is_show_ad";
    public static final String PARAM_IS_PATCH_PAGE = "param_is_patch_page";

    public static final String PARAM_INTERSTITIAL_SHOW = "is_Interstitial_show";
    /**
     * 发放的金币
     */
    public static final String PARAM_COIN_COUNT = "coin_count";

    public static final String PARAM_READ_END_AD_HEIGHT = "param_read_end_ad_height";

    public static final String PARAM_PAY_TYPE = "param_pay_type";
    public static final String PARAM_PAY_RESULT = "param_pay_result";
    public static final String PARAM_PAY_FAIL_MESSAGE = "param_pay_fail_message";
    /**
     * The value of PARAM_CLICK_BUTTON_RESULT names an install dialog, and PARAM_AD_IS_DOWNLOAD
     * stores under is_download_type; lookups depend on these literals, not on the field names.
     */
    public static final String PARAM_CLICK_BUTTON_RESULT = "install_dialog_button_result";
    public static final String PARAM_AD_IS_DOWNLOAD = "is_download_type";

    public static final String PARAM_ADD_TOUCH_DELEGATE_AREA = "add_touch_delegate";

    public static final String PARAM_CHAPTER_RETENTION = "param_chapter_retention";

    public static final String PARAM_SCREEN_DISMISS_STATUS = "screen_dismiss_status";
    public static final String PARAM_SCREEN_TYPE = "screen_type";

    public static final String PARAM_ACTION = "param_action";
    public static final String PARAM_ACTION_TYPE = "param_action_type";
    public static final String PARAM_AD_PARK_POS = "param_ad_park_pos";
    public static final String PARAM_AD_PARK_TIME = "param_ad_park_time";
    public static final String PARAM_BANNER_HEIGHT = "banner_height";
    public static final String PARAM_SHELF_BOOK_HEIGHT = "shelf_book_height";
    public static final String PARAM_SHELF_SINGLE_BOOK_HEIGHT = "shelf_single_book_height";
    /**
     * The field name says FLOW while the literal says float, param_float_window_type; to trace its
     * use, search for the literal.
     */
    public static final String PARAM_FLOW_WINDOW_TYPE = "param_float_window_type";
    public static final String PARAM_INTERVAL_TIME = "interval_time";
    public static final String PARAM_IS_SUCCESS = "param_is_success";
    public static final String PARAM_REPORT_SHOW_ID = "param_report_show_id";
    public static final String PARAM_REWARD_COUNT = "param_reward_count";
    public static final String PARAM_REWARD_FAIL_REASON = "param_reward_fail_reason";
    public static final String PARAM_REWARD_STATUS = "param_reward_status";
    public static final String PARAM_SHOW_VIEW_TAG_ID = "param_show_view_tag_id";
    public static final String PARAM_TASK_NAME = "param_task_name";
    public static final String PARAM_LOCK_INFO_AD_WALL_JSON = "lock_info_ad_wall_json";

    /**
     * The prize conditions are numbered 1 to 4 with no zero, so an int left at Java's default of 0
     * matches none of them.
     */
    public static final int PRIZE_COND_VIDEO = 1;
    public static final int PRIZE_COND_INTERSTITIAL = 2;
    public static final int PRIZE_COND_AD_WALL = 3;
    public static final int PRIZE_COND_SCREEN = 4;

    /**
     * STATUS_WELFARE_APP_INFO is a snake_case key, while the four status values after it are
     * uppercase words; a status read back compares equal to one of those four only if its case
     * matches too.
     */
    public static final String STATUS_WELFARE_APP_INFO = "status_welfare_app_info";
    public static final String STATUS_WELFARE_APP_DOWNLOADING = "DOWNLOADING";
    public static final String STATUS_WELFARE_APP_DOWNLOAD = "DOWNLOAD";
    public static final String STATUS_WELFARE_APP_COMPLETE = "COMPLETE";
    public static final String STATUS_WELFARE_APP_INSTALLED = "INSTALLED";

    /**
     * The welfare commands and keys all carry command_welfare_ or param_welfare_ in their values,
     * which keeps them apart from other literals that reuse words such as register, destroy or
     * status.
     */
    public static final String COMMAND_WELFARE_BIND_CLICK_VIEW = "command_welfare_bind_click_view";
    public static final String COMMAND_WELFARE_BIND_REGISTER_VIEW = "command_welfare_bind_register_view";
    public static final String COMMAND_WELFARE_DESTROY = "command_welfare_destroy";
    public static final String COMMAND_WELFARE_GET_APP_LIST = "command_welfare_get_app_list";
    public static final String COMMAND_WELFARE_REGISTER_CALLBACK = "command_welfare_register_callback";
    public static final String COMMAND_WELFARE_UPDATE_STATUS = "command_welfare_update_status";
    public static final String PARAM_WELFARE_APP_ID = "param_welfare_app_id";
    public static final String PARAM_WELFARE_APP_LIST = "param_welfare_app_list";
    public static final String PARAM_WELFARE_APP_STATUS = "param_welfare_app_status";
    public static final String PARAM_WELFARE_GET_APP_COUNT = "param_welfare_get_app_count";
    public static final String PARAM_WELFARE_HASH = "param_welfare_hash";

    /**
     * 阅读页面是否使用第三方渠道广告
     */
    public static final String COMMAND_IS_SHOWING_AD = "IS_SHOWING_AD";
    /**
     * COMMAND_IS_SHOWING_AD and PARAM_IS_SHOWING_AD differ only by the PARAM_ prefix and are
     * uppercase, unlike the lowercase is_show_ad of COMMAND_IS_SHOW_AD, so the showing and show
     * variants never compare equal.
     */
    public static final String PARAM_IS_SHOWING_AD = "PARAM_IS_SHOWING_AD";

    public static final String COMMAND_IS_SHOW_AD_BY_NEW_BOOK_PROTECT = "COMMAND_IS_SHOW_AD_BY_NEW_BOOK_PROTECT";
    public static final String PARAM_IS_SHOW_AD_BY_NEW_BOOK_PROTECT = "PARAM_IS_SHOW_AD_BY_NEW_BOOK_PROTECT";

    /**
     * 离线的错误埋点数据
     */
    public static final String COMMAND_REQUEST_EXCEPTION = "command_request_exception";
    public static final String PARAM_ERROR_ID = "errorId";

    /**
     * The four listen-ad-wall keys share the stem listen_ad_wall_gain_ad_wall_reward_command_ and
     * differ only in their tails (2, reward_type, reward_count, is_client_reward); a test on the
     * stem alone would match all four.
     */
    public static final String LISTEN_AD_WALL_GAIN_AD_WALL_REWARD_COMMAND_2 = "listen_ad_wall_gain_ad_wall_reward_command_2";
    public static final String LISTEN_AD_WALL_GAIN_AD_WALL_REWARD_COMMAND_REWARD_TYPE = "listen_ad_wall_gain_ad_wall_reward_command_reward_type";
    public static final String LISTEN_AD_WALL_GAIN_AD_WALL_REWARD_COMMAND_REWARD_COUNT = "listen_ad_wall_gain_ad_wall_reward_command_reward_count";
    public static final String LISTEN_AD_WALL_GAIN_AD_WALL_REWARD_COMMAND_IS_CLIENT_REWARD = "listen_ad_wall_gain_ad_wall_reward_command_is_client_reward";

    /**
     * Declared without static, this is an inner class, so an instance would need an enclosing
     * ADConst. Its members are compile-time constants, which Java allows in inner classes, and
     * they are read as ADConst.ADVideoConst.NAME with no instance at all.
     */
    public class ADVideoConst {
        /**
         * BOOKTYPE_FULL is 10 and BOOKTYPE_CHAP is 20, so the two are distinct from each other and
         * from the 100 used below.
         */
        public static final int BOOKTYPE_CHAP = 20;//章末广告
        public static final int BOOKTYPE_FULL = 10;//全屏广告

        /**
         * WEBTYPE and VIDEOTYPE_SHELF are both 100, so an int comparison cannot tell them apart,
         * and a switch using both as case labels would not compile, since Java rejects duplicate
         * case labels.
         */
        public static final int WEBTYPE = 100;//联网广告

        public static final int VIDEOTYPE_SHELF = 100;//书架广告

        public static final String PARAM_REWARD_AGAIN = "param_reward_again";
        //激励视频广告的ACTION类型
        public static final String PARAM_VIDEO_ACTION_TYPE = "param_video_action_type";
        //激励视频广告入口
        public static final String PARAM_VIDEO_ENTRANCE = "param_video_entrance";
        //激励视频广告源
        public static final String PARAM_VIDEO_FROM = "param_video_from";
        //配置ID
        public static final String PARAM_VIDEO_SETTING_ID = "param_video_setting_id";
        /**
         * The tactic keys are param_tactic_id and param_video_tactic_pos; only the second has a
         * video segment, so the field names alone do not predict the literals.
         */
        public static final String PARAM_VIDEO_FROM_MEDIA = "param_video_from_media";
        public static final String PARAM_TACTIC_ID = "param_tactic_id";
        public static final String PARAM_TACTIC_POS = "param_video_tactic_pos";
        public static final String PARAM_VIDEO_EXTRA1 = "param_video_extra1";
        public static final String PARAM_VIDEO_NEED_EXTRA_REWARD = "param_video_need_extra_reward";
        public static final String PARAM_VIDEO_IS_CLIENT_REWARD = "param_video_is_client_reward";
        public static final String PARAM_VIDEO_REWARD_ECPM = "param_video_reward_ecpm";
        public static final String PARAM_VIDEO_ELAPSED_REWARD_TIME = "param_video_elapsed_reward_time";
        public static final String PARAM_VIDEO_TOTAL_REWARD = "param_video_total_reward";
        public static final String PARAM_VIDEO = "param_video";
        /**
         * PARAM_BOOKID stores under param_video_bookid, not the book_id of the outer
         * PARAM_BOOK_ID, so this group and the outer class use different keys for a book id.
         */
        public static final String PARAM_BOOKID = "param_video_bookid";
        public static final String PARAM_INTERSTITIAL_OCCUR_SCENE = "param_interstitial_occur_scene";
        public static final String PARAM_INTERSTITIAL_ACTIVE_TIME = "param_interstitial_active_time";
        public static final String PARAM_IS_SHOW_VIDEO = "param_is_show_video";
        /**
         * param_source is also the value of the outer PARAM_AD_WALL_SOURCE, so both constants
         * address the same entry in any keyed store they share.
         */
        public static final String PARAM_SOURCE = "param_source";
        /**
         * Several literals here drop or reorder words from their field names:
         * PARAM_CHAP_USED_COUNT is param_used_count, PARAM_CHAP_CUR_CHAPID is param_current_chapid
         * and PARAM_CHAP_TOTAL_COUNT is param_total_chap_count; search by literal.
         */
        public static final String PARAM_CHAP_USED_COUNT = "param_used_count";
        public static final String PARAM_GET_INTERVAL = "param_get_interval";
        /**
         * The literals again differ from their names: param_video_today_send_sign omits the error
         * word, param_show_is_video_text reorders the words, and PARAM_GET_IN_NOAD maps to
         * param_in_no_ad_time.
         */
        public static final String PARAM_VIDEO_TODAY_SEND_ERROR_SIGN = "param_video_today_send_sign";
        public static final String PARAM_VIDEO_TODAY_SEND_POP_TIP = "param_video_today_send_pop_tip";
        public static final String PARAM_GET_IS_SHOW_VIDEO_TEXT = "param_show_is_video_text";
        public static final String PARAM_GET_IN_NOAD = "param_in_no_ad_time";
        public static final String PARAM_GET_VIDEO_SLAVEMSG = "param_get_slaveMsg";
        public static final String PARAM_GET_PIC = "param_get_pic";
        public static final String PARAM_GET_DOWN_CHAP_NUM = "param_get_down_chap_num";
        public static final String PARAM_CHAP_CUR_CHAPID = "param_current_chapid";
        public static final String PARAM_SHOWED_CHAPIDS = "param_showed_chapids";
        public static final String PARAM_CHAP_TOTAL_COUNT = "param_total_chap_count";
        public static final String PARAM_GET_VIDEO_TEXT = "param_get_text";
        public static final String PARAM_TOTAL_REMAIN_COUNT = "param_total_remain_count";
        public static final String PARAM_GET_WATCH_INTERVAL = "param_get_watch_interval";//当前章观看广告间隔章数  观看阅读视频广告完成后跳过的章节数量
        public static final String PARAM_JS_VIDEO_EXT = "param_js_video_ext";
        public static final String PARAM_VIDEO_CLICK_REWARD_TYPE = "param_video_click_reward_type";//点击奖励类型
        public static final String PARAM_VIDEO_CLICK_REWARD_NUM = "param_video_click_reward_num";//点击发放数额
        public static final String PARAM_VIDEO_CLICK_REWARD_POS = "param_video_click_reward_pos";//点击奖励位置
        public static final String PARAM_FEE_UNIT = "param_fee_unit";//发放的货币单位
        public static final String PARAM_TTS_VIDEO_INTERVAL = "param_tts_video_interval";//TTS时长收费两次扣费间隔
        public static final String PARAM_TTS_VIDEO_SINGLE_DAY_GIFT_TIME_SHOW_POP = "param_tts_video_single_day_gift_time_show_pop";//1：一个前端周期只弹一次阅读广告的挽留弹窗；0：多次弹
        public static final String PARAM_TTS_VIDEO_SINGLE_DAY_GIFT_TIME = "param_tts_video_single_day_gift_time";//每天通过赠送获得时长的最大时间  单位秒
        public static final String PARAM_TTS_VIDEO_MAX_HAD_UNLOCKDURATION = "param_tts_video_max_had_unlockduration";//每日最大可领取免费时长  单位秒
        public static final String PARAM_TTS_VIDEO_SINGLE_CONVERT_DURATION = "param_tts_video_single_convert_duration";//单次激励时长
        public static final String PARAM_TTS_VIDEO_GIVE_DURATION = "param_tts_video_give_duration";//赠送时长
        public static final String PARAM_TTS_VIDEO_GIVE_FREE_TIME_RULE_IS_TEMP = "param_tts_video_give_free_time_rule_is_temp";//一次性领还是多次领取
        public static final String PARAM_TTS_VIDEO_HINT_COUNTS = "param_tts_video_hint_counts";//前端提示文案 , 分割  提示次数
        /**
         * Like param_get_slaveMsg above, this literal keeps a capital letter, remainingTime, so a
         * lowercase spelling of the key finds nothing.
         */
        public static final String PARAM_TTS_VIDEO_HINT_REMAININGTIME = "param_tts_video_hint_remainingTime";//当剩余时间小于多少时间提示回到激励弹窗
        public static final String PARAM_TTS_VIDEO_GIFT_TIME_LIMIT = "param_tts_video_gift_time_limit";//赠送时长上限
        public static final String PARAM_VIDEO_CALLBACK_VIDEO_CLICK_REWARD = "param_video_callback_video_click_reward";
        public static final String PARAM_TTS_VIDEO_IS_MERGE_VIDEO = "param_tts_video_is_merge_video";

        /**
         * show_open_install_dialog differs from the outer is_show_install_dialog and
         * get_is_show_dialog, so none of the three install and dialog strings collide.
         */
        public static final String COMMAND_SHOW_INSTALL_DIALOG = "show_open_install_dialog";

        /**
         * The callback type key and the callback strings around it, including
         * PARAM_VIDEO_CALLBACK_VIDEO_CLICK_REWARD above, are all distinct values, so an equality
         * test selects exactly one of them.
         */
        public static final String VIDEO_CALLBACK_TYPE = "video_callback_type";
        public static final String PARAM_VIDEO_CALLBACK_DISMISS = "param_video_callback_dismiss";
        public static final String PARAM_VIDEO_CALLBACK_NO_VIDEO = "param_video_callback_no_video";
        public static final String PARAM_VIDEO_CALLBACK_REWARD = "param_video_callback_reward";
        public static final String PARAM_VIDEO_CALLBACK_AD_SOURCE = "param_video_callback_ad_source";

        /**
         * broadcast_param is a prefix of its dismiss and failed siblings, so only an exact
         * comparison keeps the three apart.
         */
        public static final String BROADCAST_PARAM = "broadcast_param";
        public static final String BROADCAST_PARAM_DISMISS = "broadcast_param_dismiss";
        public static final String BROADCAST_PARAM_FAILED = "broadcast_param_failed";
        /**
         * The video command literals are lowercase except GET_TTS_VIDEO_UNLOCK_DATA, which is
         * uppercase and therefore never equals get_video_unlock_data even after the tts segment is
         * removed; every command must be matched exactly as written.
         */
        public static final String COMMAND_INIT_VIDEO = "init_video";
        public static final String COMMAND_IS_SHOW_VIDEO = "is_show_video";
        public static final String COMMAND_PRELOAD_VIDEO = "preload_video";
        public static final String COMMAND_RETRY_LOAD_VIDEO = "retry_load_video";
        public static final String COMMAND_GET_VIDEO_DATA = "get_video_data";
        public static final String COMMAND_GET_TACPOS_DATA = "get_tacpos_data";
        public static final String COMMAND_CHECK_VIDEO_REWARD = "check_video_reward";
        public static final String COMMAND_SHOW_VIDEO = "show_video";
        public static final String COMMAND_GET_VIDEO_UNLOCK_DATA = "get_video_unlock_data";
        public static final String COMMAND_GET_TTS_VIDEO_UNLOCK_DATA = "GET_TTS_VIDEO_UNLOCK_DATA";
        public static final String COMMAND_STOP_SHOW_VIDEO = "stop_show_video";
        public static final String COMMAND_EVENT_ENTRANCE = "video_envent_entrance";
        /**
         * reward_fail and REPORT_TYPE differ in both case and content, so neither can be taken for
         * the other in a case-sensitive comparison.
         */
        public static final String REPORT_TYPE_REWARD_FAIL = "reward_fail";
        public static final String PARAM_REPORT_TYPE = "REPORT_TYPE";

        public static final String EVENT_PARAM_POSITION = "position";

        public static final String REWARD_VIDEO_POSITION = "reward_video_position";
        public static final String REWARD_VIDEO_COUNT = "reward_video_count";
        public static final String REWARD_VIDEO_AD_PLATFORM = "reward_video_ad_platform";
        public static final String REWARD_VIDEO_RESULT = "reward_video_result";

        public static final String REWARD_INTERSTITIAL_RESULT = "reward_interstitial_result";
        public static final String REWARD_INTERSTITIAL_ECPM = "reward_interstitial_ecpm";

        public static final String COMMAND_CREATE_WELFARE_MONEY_TREE_AD = "create_welfare_money_tree_ad";
        public static final String COMMAND_SHOW_INTERSTITIAL = "show_interstitial";

        /**
         * get_video_total_remain_count differs from the outer command_video_total_remain_count,
         * and the outer params_video_total_remain_count differs from this group's
         * param_total_remain_count, so take each constant from the class that uses that exact
         * literal.
         */
        public static final String COMMAND_GET_VIDEO_TOTAL_REMAIN_COUNT = "get_video_total_remain_count";
    }

    /**
     * A static nested class, so it needs no enclosing instance; it holds only int reason codes
     * that run without gaps from 0 to 11.
     */
    public static class NO_REQUEST_AD_REASON {
        /**
         * UNKNOWN is 0, Java's default for an int, so a reason field that is never assigned reads
         * as UNKNOWN rather than as one of the eleven specific reasons 1 to 11.
         */
        public static final int UNKNOWN = 0;
        /**
         * 暂未允许隐私协议
         */
        public static final int NO_ALLOW_PRIVACY_AGREEMENT = 1;
        /**
         * 权限不允许
         */
        public static final int PRIVILEGE = 2;
        /**
         * 去广告
         */
        public static final int NO_AD_TIME = 3;
        /**
         * 没网
         */
        public static final int NO_NETWORK = 4;
        /**
         * 个人的普通书籍
         */
        public static final int ASSET = 5;
        /**
         * 当前无广告章节
         */
        public static final int NO_AD_CHAP = 6;
        /**
         * 新书保护
         */
        public static final int NEW_BOOK_PROTECT = 7;
        /**
         * 策略不显示广告
         */
        public static final int TACTICS_NO_SHOW_AD = 8;
        /**
         * 还未到达起始章节
         */
        public static final int NO_ARRIVE_START_CHAPTER = 9;
        /**
         * 这一天这一书无广告排期
         */
        public static final int NO_AD_SCHEDULE = 10;
        /**
         * 音量弹窗展示中
         */
        public static final int SHOW_VOLUME_POP = 11;

    }

    public static final String PARAM_IS_SHOW_INSTALL_DIALOG = "is_show_install_dialog";
    public static final String COMMAND_IS_SHOW_DIALOG = "get_is_show_dialog";

    public static final String PARAM_ECPM_POSITION = "param_ecpm_position";

    /**
     * The scene codes are the strings 2 to 5, not ints, so they are compared with equals or
     * TextUtils.equals; the int 2 never matches the string "2", and no constant here uses "1".
     */
    public static final String PATCH_AD_SCENE_BACK = "2";
    public static final String PATCH_AD_SCENE_PAUSE = "3";
    public static final String PATCH_AD_SCENE_PLAY = "4";
    public static final String PATCH_AD_SCENE_CHANGE_CHAPTER = "5";

    /**
     * 听书激励视频tts
     */
    public static final String POSITION_ID_VIDEO_TING = "VIDEOTING";
    /**
     * 一个激励视频
     */
    public static final String POSITION_ID_VIDEO = "VIDEO";//1个视频
    public static final String POSITION_ID_VIDEO_BOOKSHELF = "VIDEO_BOOKSHELF";//单书架广告位
    public static final String TAC_POSITION_ID_VIDEO_INFORMATION = "VIDEO_INFORMATION";//单资讯
    /**
     * 激励视频刷勋章(新)
     */
    public static final String POSITION_ID_VIDEO_VIDEO_SIGN_NEW = "VIDEOSIGNNEW";//1个视频
    /**
     * POSITION_ID_VIDEO_VIDEO_SIGN_NEW_GGQ and POSITION_ID_VIDEOSIGNNEW_GGQ both hold
     * VIDEOSIGNNEW_GGQ, so they are interchangeable in any comparison.
     */
    public static final String POSITION_ID_VIDEO_VIDEO_SIGN_NEW_GGQ = "VIDEOSIGNNEW_GGQ";//1个视频
    public static final String POSITION_ID_VIDEOSIGNNEW_GGQ = "VIDEOSIGNNEW_GGQ";
    /**
     * VIDEOSIGNNEW_PASTERAGGREGATION_GGQ
     */
    public static final String POSITION_ID_VIDEOSIGNNEW_PASTERAGGREGATION_GGQ = "VIDEOSIGNNEW_PASTERAGGREGATION_GGQ";//1个视频
    /**
     * This ID and the two other PASTERAGGREGATION_GGQ IDs are exactly the three strings that
     * isPasterAggregation accepts; another aggregation ID returns false there unless it is added
     * to that method.
     */
    public static final String POSITION_ID_VIDEOGOLDTASK_PASTERAGGREGATION_GGQ = "VIDEOGOLDTASK_PASTERAGGREGATION_GGQ";//1个视频
    /**
     * 限时阅读粘性/大礼包
     */
    public static final String POSITION_ID_VIDEOGIFTBAG_PASTERAGGREGATION_GGQ = "VIDEOGIFTBAG_PASTERAGGREGATION_GGQ";//粘性

    @Deprecated
    public static final String POSITION_ID_CUSTOM_READ_CPT_END_PAGE = "CUSTOM_READ_CPT_END_PAGE";
    /**
     * CUSTOM_READ_PAGE shares its CUSTOM_READ_ stem with CUSTOM_READ_CPT_END_PAGE and
     * CUSTOM_READ_AD_WALL, so only exact matching separates these position IDs.
     */
    public static final String POSITION_ID_CUSTOM_READ_PAGE = "CUSTOM_READ_PAGE";

    /**
     * VIDEOUNLOCKAND_GGQ is the tactic value VIDEOUNLOCKAND plus _GGQ; VIDEOUNLOCKTIME_GGQ and
     * VIDEOGIFTBAG_GGQ follow the same pattern against their plain forms, and no plain form ever
     * equals its _GGQ form.
     */
    public static final String POSITION_ID_VIDEOUNLOCKAND_GGQ = "VIDEOUNLOCKAND_GGQ";//1个视频

    /**
     * 看广告免时长
     */
    public static final String POSITION_ID_VIDEOUNLOCKTIME_GGQ = "VIDEOUNLOCKTIME_GGQ";

    /**
     * FLOWGIFTBAG
     */
    public static final String POSITION_ID_FLOWGIFTBAG = "FLOWGIFTBAG";

    public static final String POSITION_ID_VIDEOGIFTBAG_GGQ = "VIDEOGIFTBAG_GGQ";//限时阅读

    //金币概念场景合并 金币不足 弹窗展示
    public static final String POSITION_ID_GGQGOLDUNLOCK = "GGQGOLDUNLOCK";

    //段落划词
    public static final String POSITION_ID_VIDEOScPageTextLink_GGQ = "VIDEOScPageTextLink_GGQ";

    /**
     * This value shares the VIDEOScPageTextLink stem with the _GGQ position ID above but ends in
     * more instead; both keep mixed case, which an exact comparison must match.
     */
    public static final String VIDEO_SOURCE_VIDEOSCPAGETEXTLINKMORE = "VIDEOScPageTextLinkmore";//更多->阅读全动画发布跳转引导页

    /**
     * 小说漫画视频
     */
    public static final String POSITION_ID_CARTOON_FULL_VIDEO = "CARTOON_FULL_VIDEO";//模块：全动画一次性发布全动画的说明性视频   位置名字：全动画引导说明   描述：上报位置id--集合
    /**
     * The cartoon position ID and tactic ID share a trailing description but hold different
     * literals, CARTOON_FULL_VIDEO and VIDEOCARTOON, so they never compare equal.
     */
    public static final String TAC_POSITION_ID_VIDEO_CARTOON = "VIDEOCARTOON";//模块：全动画一次性发布全动画的说明性视频   位置名字：全动画引导说明   描述：上报位置id--集合

    public static final String POSITION_ID_SEARCH = "SEARCH";

    public static final String POSITION_ID_RANK = "RANK";

    /**
     * The literal is PLAYEBOTTOM, without the R in the field name; code that compares a
     * player-bottom position must use this exact string.
     */
    public static final String POS_AD_PLAYERBOTTOM = "PLAYEBOTTOM";

    public static final String POS_AD_PLAYERPATCH = "PLAYERPATCH";

    public static final String POSITION_ID_LIMIT_RECEIVE = "LIMIT_RECEIVE";
    /**
     * 书城
     */
    public static final String POSITION_ID_BOOK_STORE = "BOOKSTORE";
    /**
     * 书城浮层广告
     */
    public static final String POSITION_ID_BOOK_STORE_FLOAT = "BOOKSTOREFLOAT";

    /**
     * 书架底部
     */
    public static final String POSITION_ID_SHELF_BOTTOM = "SHELF";

    /**
     * 听书播放器补贴
     */
    public static final String POSITION_ID_PLAYERPATCHSOUND = "PLAYERPATCHSOUND";
    /**
     * 退屏广告
     */
    public static final String POSITION_ID_SCREEN = "SCREEN";
    /**
     * 退屏弹窗广告
     */
    public static final String POSITION_ID_SCREEN_POP = "SCREEN_POP";
    /**
     * The two cash-task IDs differ only by CLICK inside the literal; both are spelled VIEDIO, and
     * a match has to use that spelling as it stands.
     */
    public static final String SHOW_POSITION_ID_VIEDIO_WAREFLE_CASHTASK = "VIEDIO_WAREFLE_CASHTASK";

    public static final String SHOW_POSITION_ID_VIEDIO_WAREFLE_CLICKCASHTASK = "VIEDIO_WAREFLE_CLICKCASHTASK";

    /**
     * VIDEODAILYTIME  免广告日常赠送
     */
    public static final String SHOW_POSITION_ID_VIDEO_DAILY_GIVE = "VIDEODAILYTIME";

    /**
     * VIDEOGIFTBAG  限时阅读赠送
     */
    public static final String POSITION_ID_VIDEO_GIFT_BAG = "VIDEOGIFTBAG";

    public static final String TAC_POSITION_ID_BOOKSHELF_BANNER_PIC_CLICK = "VIDEO_BOOKSHELF_BANNER_PIC_CLICK";

    /**
     * 书架听    3图2
     */
    public static final String POSITION_ID_VIDEO_GOLDTASK = "VIDEOGOLDTASK";//3图

    /**
     * 书架书    2图3
     */
    public static final String POSITION_ID_VIDEO_FREE = "VIDEOFREE";

    /**
     * 章末结束页广告
     * 段落划词后广告
     * 全书完结
     */
    public static final String POSITION_ID_CHAPTEREND = "CHAPTEREND";

    /**
     * 阅读结束
     */
    public static final String POSITION_ID_READEND = "READEND";

    /**
     * PLAYERPATCH_PAUSE_AD and the patch keys after it all begin with PLAYERPATCH, the value of
     * POS_AD_PLAYERPATCH and TAC_POSITION_ID_PLAYERPATCH, so a startsWith test on PLAYERPATCH
     * would catch all of them, while equality does not.
     */
    public static final String POS_AD_PLAYERPATCH_PAUSE_AD = "PLAYERPATCH_PAUSE_AD";


    public static final String POS_AD_PLAYERPATCH_CLOSE_AD_TIME = "PLAYERPATCH_CLOSE_AD_TIME";
    /**
     * 关闭广告后收听多少分钟，再出来弹窗
     */
    public static final String POS_AD_PLAYERPATCH_INTERRUPT_TIME_KEY = "PLAYERPATCH_INTERRUPT_TIME_KEY";
    public static final String POS_AD_PLAYERPATCH_SHOW_AD_COUNT = "PLAYERPATCH_SHOW_AD_COUNT";
    /**
     * 阅读空白页
     */
    @Deprecated
    public static final String POSITION_ID_READ_PAGE_H = "read_page_h";
    /**
     * 阅读页
     */
    @Deprecated
    public static final String POSITION_ID_READ_PAGE_V = "read_page_v";
    /**
     * 阅读页混合
     */
    @Deprecated
    public static final String POSITION_ID_READ_PAGE_MIX = "read_page_mix";

    @Deprecated
    public static final String POSITION_ID_PAGE_FULL_VIDEO = "PAGE_FULL_VIDEO";
    @Deprecated
    public static final String POSITION_ID_PAGE_SCREEN = "PAGE_SCREEN";

    /**
     * 章节开始
     */
    @Deprecated
    public static final String POSITION_ID_READ_CPT_START = "READ_CPT_START";
    /**
     * 章节结束
     */
    public static final String POSITION_ID_READ_CPT_END = "READ_CPT_END";
    public static final String POSITION_ID_DAISHU_ALI_IMPROVE = "DAISHU_ALI_IMPROVE";
    /**
     * 章节头部
     */
    public static final String POSITION_ID_CPT_HEAD = "CHAPTERHEAD";
    /**
     * LISTEN_READ_PAGES, declared below, ends with PAGES, so an endsWith test would link the two
     * IDs, while an equality test does not.
     */
    public static final String POSITION_ID_PAGES = "PAGES";
    public static final String POSITION_ID_DETAIL_PAGE = "DETAILPAGE";
    public static final String POSITION_ID_DEFAULT_SEARCH_TOP = "SEARCH_TOP";
    public static final String POSITION_ID_DEFAULT_SEARCH_BOTTOM = "SEARCH_BOTTOM";
    public static final String POSITION_ID_SDK_REQUEST_SWITCH = "SDK_REQUEST_SWITCH";
    /**
     * 听书阅读共用阅读记录
     */
    public static final String POSITION_ID_LISTEN_READ_PAGES = "LISTEN_READ_PAGES";

    /**
     * The field name speaks of user click behaviour, but the literal is VIDEO_VIP_CLICK_PAGE;
     * searches for this position should use the literal.
     */
    public static final String POSITION_ID_USER_CLICK_BEHAVIOR_PAGE = "VIDEO_VIP_CLICK_PAGE";
    public static final String POSITION_ID_PAGE_OPEN = "PAGE_OPEN";
    /**
     * 书架插入广告
     */
    public static final String POSITION_ID_BOOKSHELF_BOOK = "BOOKSHELFBOOK";
    /**
     * 书架插入新列表广告
     */
    public static final String POSITION_ID_BOOKSHELF_BOOK_RECYCLER = "LISTSHELFBOOK";

    /**
     * COMPONENT_GUIDE is also the value of TAC_POSITION_ID_COMPONENT_GUIDE, so position and tactic
     * lookups using either constant test the same string.
     */
    public static final String POSITION_ID_COMPONENT_GUIDE = "COMPONENT_GUIDE";

    public static final String POSITION_ID_INTERSTITIAL_CLOSE_READ = "INTERSTITIAL_CLOSE_READ";
    /**
     * 书架列表
     */
    public static final String POSITION_ID_BOOKSHELF_BOOK_RECYCLER_5 = "LISTSHELFBOOK_5";
    public static final String POSITION_ID_SHELF_FLOAT = "BOOKSHELFFLOAT";
    /**
     * VIP_EXPIRED differs from the tactic value VIDEOVIPEXPIRE of
     * TAC_POSITION_ID_VIDEO_VIP_EXPIRE, so the position ID and the tactic ID on this topic are
     * separate strings.
     */
    public static final String POSITION_ID_VIP_EXPIRED = "VIP_EXPIRED";
    @Deprecated
    public static final String POSITION_ID_WEB_POP_WINDOW = "POP_WINDOW"; //自定义弹窗

    /**
     * 猜你喜欢
     */
    public static final String POSITION_ID_READ_PAGE_REC_BOOK = "READER_PUSH_BOOK_PAGE";
    /**
     * 章节推荐
     */
    public static final String POSITION_ID_READ_PAGE_CPT_REC_BOOK = "read_page_cpt_rec_book";

    public static final String POSITION_ID_BOOK_DETAIL_CIRCLE = "BOOK_DETAIL_CIRCLE";
    public static final String POSITION_ID_WELFARE_AD = "WELFARE_AD";

    public static final String TAC_POSITION_ID_VIDEO_TING_POP = "VIDEO_TING_POP";

    /**
     * 积分粘性（书架听）（书架书）
     */
    public static final String POSITION_ID_POP_COIN_VIEW = "POP_COIN_VIEW";

    public static final String POSITION_ID_READER_SCREEN = "READER_SCREEN";

    /**
     * The field name speaks of a coin task type, but the literal is TING_TASK_WINDOW.
     */
    public static final String POSITION_ID_COIN_TASK_TYPE = "TING_TASK_WINDOW";

    public static final String TAC_POSITION_ID_VIDEO_URGED_MORE = "VIDEO_URGED_MORE";

    public static final String TAC_POSITION_ID_VIDEO_ALIPAY_RED_PACKET = "VIDEO_ALIPAY_RED_PACKET";

    public static final String TAC_POSITION_ID_VIDEO_WEEKLY_TASK = "VIDEO_WEEKLY_TASK";

    /**
     * VIDEOREADHONGBAO differs from VIDEO_RED_PKG below, so the two red-packet tactic IDs never
     * compare equal.
     */
    public static final String TAC_POSITION_ID_VIDEO_RED_ENVELOPE = "VIDEOREADHONGBAO";

    /*
     * 听书阅读共用 阅读红包弹窗
     * */
    public static final String POSITION_ID_READ_WELFARE_DIALOG = "READ_WELFARE_DIALOG";

    /**
     * READ_WELFARE_DIALOG_STYLE2 extends READ_WELFARE_DIALOG; the two screen-welfare commands are
     * lowercase command_ literals that differ only in show versus close.
     */
    public static final String POSITION_ID_READ_WELFARE_DIALOG_STYLE2 = "READ_WELFARE_DIALOG_STYLE2";
    public static final String POSITION_ID_SCREEN_WELFARE = "SCREEN_WELFARE";
    public static final String COMMAND_SHOW_SCREEN_WELFARE = "command_show_screen_welfare";
    public static final String COMMAND_CLOSE_SCREEN_WELFARE = "command_close_screen_welfare";

    public static final String TAC_POSITION_ID_PLAYERPATCH = "PLAYERPATCH";

    public static final String TAC_POSITION_ID_VIDEO_FEE = "VIDEOFEE";

    public static final String TAC_POSITION_ID_VIDEO_DOWNLOAD = "VIDEODOWNLOAD";

    public static final String TAC_POSITION_ID_VIDEO_READ_PAGE = "VIDEO_READ_PAGE";

    public static final String TAC_POSITION_ID_VIDEO_RED_PKG = "VIDEO_RED_PKG";

    /**
     * VIDEOUNLOCKTIME is held by both this field and TAC_POSITION_ID_VIDEO_VIDEO_UNLOCK_TIME, so
     * either name gives the same comparison result; POSITION_ID_VIDEOUNLOCKTIME_GGQ adds _GGQ and
     * is a different string.
     */
    public static final String TAC_POSITION_ID_VIDEO_TTS_FREE_DURATION = "VIDEOUNLOCKTIME";
    public static final String TAC_POSITION_ID_VIDEO_VIDEO_UNLOCK_TIME = "VIDEOUNLOCKTIME";
    public static final String TAC_POSITION_ID_VIDEO_VIDEOUNLOCKAND = "VIDEOUNLOCKAND";
    /**
     * VIDEOTTS, VIDEOTING and VIDEOTINGFREE are separate literals; VIDEOTING is a prefix of
     * VIDEOTINGFREE, which only exact matching separates.
     */
    public static final String TAC_POSITION_ID_VIDEO_TTS = "VIDEOTTS";
    public static final String TAC_POSITION_ID_VIDEO_VIP_EXPIRE = "VIDEOVIPEXPIRE";
    public static final String TAC_POSITION_ID_AD_CLICK_VIP_PAGE = "AD_CLICK_VIP_PAGE";
    public static final String TAC_POSITION_ID_CHAPTER_END_REWARD = "CHAPTER_END_REWARD";
    public static final String TAC_POSITION_ID_COMPONENT_GUIDE = "COMPONENT_GUIDE";

    /**
     * 历史大礼包软广弹窗
     */
    public static final String TAC_POSITION_ID_VIDEO_POP_WINDOW = "VIDEO_POP_WINDOW";

    public static final String TAC_POSITION_ID_VIDEO_READENDREWARD = "VIDEO_READENDREWARD";

    /**
     * CVR_TAST is a prefix of CVR_TAST_MY and CVR_TAST_READ, so exact comparison is needed to keep
     * the three IDs apart.
     */
    public static final String POSITION_ID_CVR_TAST = "CVR_TAST";
    public static final String POSITION_ID_CVR_TAST_MY = "CVR_TAST_MY";
    public static final String POSITION_ID_CVR_TAST_READ = "CVR_TAST_READ";
    public static final String POSITION_ID_INTERSTITIAL_WELFARE = "INTERSTITIAL_WELFARE";

    public static final String POSITION_ID_INTERSTITIAL_SCREEN = "INTERSTITIAL_SCREEN";

    /**
     * These two string IDs share their topics with the int items
     * JNI_AD_ITEM_ID_READ_DEPTH_TASK_PANEL, 1020, and JNI_AD_ITEM_ID_READ_TODAY_TASK_PANEL, 1021;
     * string and int forms are different types and are never directly comparable.
     */
    public static final String POSITION_ID_READ_DEPTH_TASK_PANEL = "READ_DEPTH_TASK_PANEL";

    public static final String POSITION_ID_READ_TODAY_TASK_PANEL = "READ_TODAY_TASK_PANEL";

    /**
     * Both keys start with sp_key_ali_last_ and differ only in show versus report, so each
     * addresses its own entry.
     */
    public static final String SP_KEY_ALI_LAST_SHOW_VIDEO_TIME = "sp_key_ali_last_show_video_time";
    public static final String SP_KEY_ALI_LAST_REPORT_VIDEO_TIME = "sp_key_ali_last_report_video_time";

    /**
     * The command literal is uppercase and equals its field name, while its days parameter is
     * lowercase; the pair differs in both case and content.
     */
    public static final String COMMAND_CANCEL_PROPELLER_REMINDER = "COMMAND_CANCEL_PROPELLER_REMINDER";
    public static final String PARAM_CANCEL_PROPELLER_REMINDER_DAYS = "param_cancel_propeller_reminder_days";

    public static final String COMMAND_CLOSE_PROPELLER_POPUP = "COMMAND_CLOSE_PROPELLER_POPUP";
    public static final String PARAM_ISHTMLFEEPAGECUR = "param_ishtmlfeepagecur";

    /**
     * The eight money-tree IDs form a grid of four ad kinds (VIDEO, GGQ, SCREEN, INTERSTITIAL) by
     * two levels, and each sub-task literal is its main-task literal plus _BUBBLE; for example, a
     * startsWith test on VIDEO_YAOQIANSHU also matches VIDEO_YAOQIANSHU_BUBBLE.
     */
    public static final String POSITION_ID_MONEY_TREE_VIDEO_MAIN_TASK = "VIDEO_YAOQIANSHU";
    public static final String POSITION_ID_MONEY_TREE_GGQ_MAIN_TASK = "GGQ_YAOQIANSHU";
    public static final String POSITION_ID_MONEY_TREE_SCREEN_MAIN_TASK = "SCREEN_YAOQIANSHU";
    public static final String POSITION_ID_MONEY_TREE_INTERSTITIAL_MAIN_TASK = "INTERSTITIAL_YAOQIANSHU";
    public static final String POSITION_ID_MONEY_TREE_VIDEO_SUB_TASK = "VIDEO_YAOQIANSHU_BUBBLE";
    public static final String POSITION_ID_MONEY_TREE_GGQ_SUB_TASK = "GGQ_YAOQIANSHU_BUBBLE";
    public static final String POSITION_ID_MONEY_TREE_SCREEN_SUB_TASK = "SCREEN_YAOQIANSHU_BUBBLE";
    public static final String POSITION_ID_MONEY_TREE_INTERSTITIAL_SUB_TASK = "INTERSTITIAL_YAOQIANSHU_BUBBLE";
    /**
     * The cold and hot screen types differ only in their last word; EXTRA_PARAM_KEY_IS_HOT_START
     * further down uses the unrelated literal is_hot_start.
     */
    public static final String POSITION_SCREEN_TYPE_COLD = "SCREEN_TYPE_COLD";
    public static final String POSITION_SCREEN_TYPE_HOT = "SCREEN_TYPE_HOT";
    /**
     * These keys keep camelCase after the params_ prefix (exchangeRate, minPrizeNum, rewardNum),
     * while stay_time and tip are lowercase, so each literal must be copied exactly.
     */
    public static final String PARAMS_EXCHANGERATE = "params_exchangeRate";
    public static final String PARAMS_MINPRIZENUM = "params_minPrizeNum";
    public static final String PARAMS_MAXPRIZENUM = "params_maxPrizeNum";
    public static final String PARAMS_PRIZENUM = "params_prizeNum";
    public static final String PARAMS_STAY_TIME = "params_stay_time";
    public static final String PARAMS_TIP = "params_tip";
    public static final String PARAMS_REWARD_NUM = "params_rewardNum";

    /**
     * The SHOW_AD_ keys are uppercase; SHOW_AD_READ_TIME_SINGLEBOOK extends SHOW_AD_READ_TIME, so
     * a prefix match on the shorter key would also catch the single-book one.
     */
    public static final String PARAMS_AD_READ_TIME = "SHOW_AD_READ_TIME";
    public static final String PARAMS_AD_INTERVAL_TIME = "SHOW_AD_INTERVAL_TIME";
    public static final String PARAMS_AD_SINGLE_BOOK_READ_TIME = "SHOW_AD_READ_TIME_SINGLEBOOK";
    public static final String PARAMS_AD_INTERRUPT_LISTEN_NUM = "SHOW_AD_INTERRUPT_LISTEN_NUM";
    public static final String PARAMS_AD_SHOW_COUNTDOWN = "SHOW_AD_COUNT_DOWN";
    public static final String PARAMS_AD_SHOWING_TIMING = "SHOW_AD_SHOWING_TIMING";
    public static final String PARAMS_AD_TYPE_VIDEO = "AD_TYPE_VIDEO";

    /**
     * LISTEN_PATCH_HOLDER_RESUME_TIME does not begin with PLAYERPATCH like the other patch keys,
     * so a prefix scan for those keys misses it.
     */
    public static final String PATCH_AD_HOLDER_RESUME_TIME = "LISTEN_PATCH_HOLDER_RESUME_TIME";
    public static final String PARAMS_PRIZE_COND = "params_prize_cond";

    /**
     * no_ad_time_count begins with no_ad_time, the value of PARAM_NO_AD_TIME, so only an exact key
     * match keeps this counter apart from that parameter.
     */
    public static final String SP_KEY_NO_AD_TIME_COUNT = "no_ad_time_count";

    public static final String SP_KEY_VIP_TIME_COUNT = "vip_time_count";

    /**
     * The three message ints are consecutive and differ only in the last hex digit, so each is a
     * distinct value and a switch over them has three separate cases.
     */
    public static final int MESSAGE_PATCHE_AD_DEFAULT_COUNTDOWNT = 0x11111111;
    public static final int MESSAGE_PATCHE_LOAD_PATCH_AD = 0x11111112;
    public static final int MESSAGE_AUTO_CLOSE_PATCH_AD = 0x11111113;

    public static final String PARAMS_PRIZEOPTYPE = "params_prizeOpType";

    public static final String PARAMS_VIDEO_TOTAL_REMAIN_COUNT = "params_video_total_remain_count";

    /**
     * ALI红包展示位置传参
     */
    public static final String PARAM_AL_REWARD_TYPE = "param_al_reward_type";

    public static final String PARAMS_WELFARE_PARAM = "PARAMS_WELFARE_PARAM";
    /**
     * 金币概念更新
     */
    public static final String PARAMS_EXTRA_VIDEO_REWARD_TYPE = "params_extra_video_reward_type";
    /**
     * ready_send and already_send are separate keys, and neither literal is a prefix of the other,
     * so one cannot shadow the other.
     */
    public static final String PARAMS_EXTRA_VIDEO_REWARD_READY_SEND = "params_extra_video_reward_ready_send";
    public static final String PARAMS_EXTRA_VIDEO_REWARD_ALREADY_SEND = "params_extra_video_reward_already_send";

    /**
     * 免广告时长奖励
     */
    public static final String PARAMS_EXEMPT_AD_TIME_MIN_REWARD = "params_exempt_ad_time_min_reward";
    /**
     * params_exempt_ad_time_min_reward is a prefix of this key, and the reward_mode key below is a
     * prefix of reward_mode_ecpm, so exact matching is what keeps each pair apart.
     */
    public static final String PARAMS_EXEMPT_AD_TIME_MIN_REWARD_COUNT = "params_exempt_ad_time_min_reward_count";
    public static final String PARAMS_EXEMPT_AD_TIME_NORMAL_REWARD = "params_exempt_ad_time_normal_reward";
    public static final String PARAMS_EXEMPT_AD_TIME_REWARD_MODE = "params_exempt_ad_time_reward_mode";
    public static final String PARAMS_EXEMPT_AD_TIME_REWARD_MODE_ECPM = "params_exempt_ad_time_reward_mode_ecpm";

    /**
     * PARAM_LIFECYCLE and COMMAND_LIFECYCLE both hold Lifecycle with a capital L, so they equal
     * each other and differ from every lowercase lifecycle_ value below.
     */
    public static final String PARAM_LIFECYCLE = "Lifecycle";
    public static final String COMMAND_LIFECYCLE = "Lifecycle";

    /**
     * Both tag prefixes end with an underscore, so text appended to them stays visibly separate
     * from the prefix.
     */
    public static final String TAG_VIDEO_BOTTOM = "播放器底通广告_";
    public static final String TAG_VIDEO_MIDDLE = "中插信息流广告_";
    /**
     * The six lifecycle event names share the lifecycle_on_ stem and differ only in the event
     * word, so an exact comparison picks out one event.
     */
    public static final String LIFECYCLE_ON_CREATE = "lifecycle_on_create";
    public static final String LIFECYCLE_ON_RESUME = "lifecycle_on_resume";
    public static final String LIFECYCLE_ON_PAUSE = "lifecycle_on_pause";
    public static final String LIFECYCLE_ON_START = "lifecycle_on_start";
    public static final String LIFECYCLE_ON_STOP = "lifecycle_on_stop";
    public static final String LIFECYCLE_ON_DESTROY = "lifecycle_on_destroy";


    //tts视频播放的前后台
    public static final String COMMAND_ON_SHORT_VIDEO_LIFE_CIRCLE = "command_on_short_video_life_circle";
    /**
     * on_pause and on_resume are the two state values declared for the short-video lifecycle key;
     * COMMAND_ON_PAGE_PAUSE and COMMAND_ON_PAGE_RESUME later hold on_page_pause and
     * on_page_resume, which never equal them.
     */
    public static final String PARAM_ON_SHORT_VIDEO_LIFE_CIRCLE = "param_on_short_video_life_circle";
    public static final String PARAM_ON_SHORT_VIDEO_ON_PAUSE = "on_pause";
    public static final String PARAM_ON_SHORT_VIDEO_ON_RESUME = "on_resume";

    /**
     * param_mis_touch_gift_time differs from the longer literal of
     * PARAM_EXEMPT_AD_READ_TIME_MIS_TOUCH_GIFT_TIME, so the two mis-touch gift keys address
     * different entries.
     */
    public static final String PARAM_MIS_TOUCH_GIFT_TIME = "param_mis_touch_gift_time";

    public static final String COMMAND_ON_SHOW_VIP_EXPIRED_DIALOG = "command_on_show_vip_expired_dialog";

    public static final String TAC_POSITION_ID_VIDEO_TING_FREE = "VIDEOTINGFREE";

    /**
     * BOOK_END_DJTS is a prefix of BOOK_END_DJTS_VIDEO, so the two position IDs are separated only
     * by exact matching.
     */
    public static final String POSITION_ID_BOOK_END_DJTS = "BOOK_END_DJTS";
    public static final String POSITION_ID_BOOK_END_DJTS_VIDEO = "BOOK_END_DJTS_VIDEO";


    /**
     * 段落划词导流选择监听obj
     */
    public static final String COMMAND_SET_CALLBACK = "command_set_callback";

    public static final String TAC_POSITION_ID_VIDEO_SUPER_PUBLISH = "VIDEOSUPERPUBLISH";

    /**
     * 手动下载（联网激励）
     */
    public static final String COMMAND_PRELOAD_ROLL_REWARD = "command_preload_roll_reward";
    public static final String COMMAND_START_ROLL_REWARD = "command_start_roll_reward";

    public static final String COMMAND_START_AD_WALL = "command_start_ad_wall";
    /**
     * The single extra-reward dialog type is 0, which is also Java's default int, so an unassigned
     * int field already reads as this type.
     */
    public static final int DIALOG_EXTRA_REWARD_TYPE_UNLOCK_CHAPTER = 0;

    public static final String PARAM_EXTRA_REWARD_VIDEO_UNLOCK_CHAPTER_ID = "param_extra_reward_video_unlock_chapter_id";
    public static final String PARAM_EXTRA_REWARD_VIDEO_UNLOCK_CHAPTER_NUMS = "param_extra_reward_video_unlock_chapter_nums";
    public static final String PARAM_EXTRA_REWARD_VIDEO_UNLOCK_MAX_NUMS = "param_extra_reward_video_unlock_max_nums";
    public static final String PARAM_EXTRA_REWARD_VIDEO_UNLOCK_CHAPTER_SWITCH = "param_extra_reward_video_unlock_chapter_switch";

    public static final String COMMAND_REFRESH = "refresh";

    public static final String COMMAND_GET_FLOAT_WINDOW_MAX_SHOW_COUNT = "COMMAND_GET_FLOAT_WINDOW_MAX_SHOW_COUNT";
    public static final String COMMAND_REGISTER_VIEW_FOR_INTERACTION = "register_view_for_interaction";

    public static final String COMMAND_AFTER_ACCOUNT_CHANGE = "COMMAND_AFTER_ACCOUNT_CHANGE";

    public static final String COMMAND_RESET_CHANGE_PAGE_COUNT = "command_reset_change_page_count";

    //-------------开屏冷热分发具体广告商 start-------------
    public static final String COMMAND_SPLASH_START_TYPE = "command_splash_start_type";
    public static final String PARAMS_SPLASH_START_TYPE = "params_splash_start_type";

    public static final String PARAM_ENABLE_VOLUME_KEY = "param_enable_volume_key";

    public static final String SP_KEY_AD_WALL_VIDEO_COUNT = "sp_key_ad_wall_video_count";



    public static final String COMMAND_CHANNEL_CARD_BINDER_HOLDER = "COMMAND_CHANNEL_CARD_BINDER_HOLDER";

    /**
     * xpopup java端设置高度
     */
    public static final String COMMAND_SET_BANNER_LAYOUT_HEIGHT = "set_banner_layout_height";

    public static final String COMMAND_SET_CLICKED_AD_STATUS = "command_set_clicked_ad_status";
    public static final String PARAM_CLICK_AD_STATUS = "param_click_ad_status";

    /**
     * The field name is spelled CLOE, while the literal COMMAND_CHANNEL_CARD_CLOSE_AD has the full
     * word; the literal, not the field name, is what matches.
     */
    public static final String COMMAND_CHANNEL_CARD_CLOE_AD = "COMMAND_CHANNEL_CARD_CLOSE_AD";
    public static final String COMMAND_CHANNEL_CARD_FETCH_SUCC = "COMMAND_CHANNEL_CARD_FETCH_SUCC";
    public static final String COMMAND_CHANNEL_CARD_FETCH_FAIL = "COMMAND_CHANNEL_CARD_FETCH_FAIL";
    public static final String COMMAND_CHANNEL_CARD_ON_DESTROY = "COMMAND_CHANNEL_CARD_ON_DESTROY";
    public static final String COMMAND_CHANNEL_CARD_STYLE = "COMMAND_CHANNEL_CARD_STYLE";
    public static final String COMMAND_CHANNEL_CARD_ON_RESUME = "COMMAND_CHANNEL_CARD_ON_RESUME";
    public static final String COMMAND_CHANNEL_CARD_ON_PAUSE = "COMMAND_CHANNEL_CARD_ON_PAUSE";
    public static final String PARAM_AD_SDK_FROM = "ad_sdk_from";


    public static final String COMMAND_REPORT_ENABLE_SPLASH = "command_report_enable_splash";
    public static final String PARAM_REPORT_ENABLE_SPLASH_ERROR_CODE = "param_report_enable_splash_error_code";

    /**
     * Both keys end with an underscore, unlike sp_key_ad_wall_video_count above, so a suffix
     * appended to either yields keys that all share that prefix and never equal the un-suffixed
     * key.
     */
    public static final String SP_KEY_AD_WALL_COUNT_INFO = "sp_key_ad_wall_count_info_";
    public static final String SP_KEY_AD_WALL_NEED_QUERY_ALL_COUNT = "sp_key_ad_wall_need_query_all_count_";


    /**
     * The nine splash codes are numeric strings and all distinct; as strings they are compared
     * with equals, so an int with the same digits never matches.
     */
    public static final String ENABLE_SPLASH_ERROR_CODE_IS_START_COLD = "10000";
    public static final String ENABLE_SPLASH_ERROR_CODE_IS_START_REAL_COLD = "10200";
    public static final String ENABLE_SPLASH_ERROR_CODE_IS_START_REAL_HOT = "20200";
    public static final String ENABLE_SPLASH_ERROR_CODE_IS_START_REAL_WELFARE = "30200";
    public static final String ENABLE_SPLASH_ERROR_CODE_IS_SPECIAL_CHANNEL_COLD = "10100";
    public static final String ENABLE_SPLASH_ERROR_CODE_IS_NOT_UPGRADE_COLD = "10101";
    public static final String ENABLE_SPLASH_ERROR_CODE_IS_LAUNCHER_FLAG_COLD = "10103";
    public static final String ENABLE_SPLASH_ERROR_CODE_IS_SHOW_AD_COLD = "10102";
    public static final String ENABLE_SPLASH_ERROR_CODE_IS_FROM_SCHEME_COLD = "10104";

    /**
     * 登录结果
     */
    public static final String COMMAND_LOGIN_RESULT = "command_login_result";
    /**
     * 登录后返回结果
     */
    public static final String PARAM_LOGIN_IS_SUCCESS = "param_login_is_success";
    /**
     * 支付结果
     */
    public static final String COMMAND_PAY_RESULT = "command_pay_result";
    public static final String PARAM_PAY_TYPE_POSITION = "param_pay_type_position";

    public static final String PARAM_IS_CLICK_CHAPTER_LIST = "is_click_chapter_list";
    /**
     * 书籍总计阅读时长
     */
    public static final String PARAM_BOOK_READ_TOTAL_TIME = "PARAM_BOOK_READ_TOTAL_TIME";
    /**
     * 本章阅读页index
     */
    public static final String PARAM_READ_CURRENT_CHAPTER_INDEX = "param_read_current_chapter_index";

    /**
     * 本章最后page的index
     */
    public static final String PARAM_READ_CURRENT_CHAPTER_LAST_PAGE = "param_read_current_chapter_last_page";

    /**
     * 下一章第一页的index
     */
    public static final String PARAM_READ_NEXT_CHAPTER_INDEX = "param_read_next_chapter_index";

    /**
     * 当前阅读页的index
     */
    public static final String PARAM_READ_CURRENT_PAGE_INDEX = "param_read_current_page_index";

    public static final String PARAM_READ_PAGE_FULL_ID = "param_read_page_full_id";
    /**
     * 根Layout
     */
    public static final String PARAM_READ_PAGE_ROOT_LAYOUT_ID = "param_read_page_root_layout_id";

    /**
     * 音量键翻页
     */
    public static final String PARAM_IS_VOLUME_TURN_PAGE = "param_is_volume_turn_page";

    /**
     * Read-page item IDs sit in the 1000s, while the audio-book item is 1 and UNKNOWN is -100, so
     * a range test from 1000 to 1036 covers every 1000-block item here and neither of those two.
     */
    public static final int JNI_AD_ITEM_ID_READ_PAGE = 1000;//阅读部分全文信息流
    public static final int JNI_AD_ITEM_ID_AUDIO_BOOK = 1;//听书信息流广告

    @Deprecated
    public static final int JNI_AD_ITEM_ID_FULL_VOID = 1001;//全文广告空页
    @Deprecated
    public static final int JNI_AD_ITEM_ID_CHAP_UNLOCK = 1002;//章节位置解锁广告
    @Deprecated
    public static final int JNI_AD_ITEM_ID_CPT_END = 1003;//在章节结束页添加信息流广告

    @Deprecated
    public static final int JNI_AD_ITEM_ID_READ_CPT_PAGE_END = 1005;//章末结束页
    public static final int JNI_AD_ITEM_ID_PAGE_OPEN = 1006;//开屏广告
    @Deprecated
    public static final int JNI_AD_ITEM_ID_AD_WALL = 1007;//穿山甲广告墙

    public static final int JNI_AD_ITEM_ID_BOOK_DETAIL = 1008;//书籍详情
    public static final int JNI_AD_ITEM_ID_CPT_FOOTER = 1009;//章节结束文件底部广告
    @Deprecated
    public static final int JNI_AD_ITEM_ID_PAGE_SCREEN = 1010;//退屏广告
    /**
     * PAGE_SCREEN_2 takes 1036 rather than the next number; 1036 is the largest item ID here and
     * clashes with none, and no constant uses 1004.
     */
    public static final int JNI_AD_ITEM_ID_PAGE_SCREEN_2 = 1036;//退屏广告
    public static final int JNI_AD_ITEM_ID_READ_PAGE_CPT_REC_BOOK = 1011;//章节推荐书籍

    public static final int JNI_AD_ITEM_ID_RED_ENVELOPES = 1012;//阅读红包

    @Deprecated
    public static final int JNI_AD_ITEM_ID_READ_PAGE_H = 1013;//阅读部分空白页
    @Deprecated
    public static final int JNI_AD_ITEM_ID_READ_PAGE_MIX = 1014;//阅读部分混合
    @Deprecated
    public static final int JNI_AD_ITEM_ID_READ_PAGE_V = 1015;//阅读部分全文信息流
    public static final int JNI_AD_ITEM_ID_SPEED_RED_ENVELOPES = 1016;//分段计时激励任务
    public static final int JNI_AD_ITEM_ID_CHAPTER_END_REWARD = 1017;//章节激励视频
    public static final int JNI_AD_ITEM_ID_BOOK_END_RECOMMEND_BOOK = 1018;//书籍结束推荐
    public static final int JNI_AD_ITEM_ID_READ_PAGE_CPT_HEAD_AD = 1019;//阅读页每个章节顶部第一页广告
    public static final int JNI_AD_ITEM_ID_READ_DEPTH_TASK_PANEL = 1020;//段落积分/力划词推广
    public static final int JNI_AD_ITEM_ID_READ_TODAY_TASK_PANEL = 1021;//任务中心
    public static final int JNI_AD_ITEM_ID_READ_PAGE_VIP_EXPIRED = 1022;//vip权益到期后阅读行为
    public static final int JNI_AD_ITEM_ID_READ_PAGE_REC_BOOK = 1023;//猜你喜欢
    public static final int JNI_AD_ITEM_ID_HTML_ORDER = 1024;//HTML无激励视频
    public static final int JNI_AD_ITEM_ID_HTML_UNLOCK_ORDER = 1025;//HTML带自动激励视频
    public static final int JNI_AD_ITEM_ID_HTML_DIRECT_UNLOCK_ORDER = 1026;//HTML手动触发的激励视频
    public static final int JNI_AD_ITEM_ID_READ_WELFARE_STYLE2 = 1027;//阅读/听书热启动弹窗推广位（换皮版）
    public static final int JNI_AD_ITEM_ID_READ_USER_CLICK_BEHAVIOR = 1028;//非会员阅读点击行为的刺激 必须配vip权益到期后
    public static final int JNI_AD_ITEM_ID_COMPONENT_GUIDE = 1029;//组件推广弹窗

    /**
     * These three task IDs leave _ID out of their names but continue the sequence at 1030 to 1032,
     * right after COMPONENT_GUIDE's 1029.
     */
    public static final int JNI_AD_ITEM_CHAPTER_END_READDURATION_TASK = 1030;//阅读时长任务
    public static final int JNI_AD_ITEM_CHAPTER_END_ThIRTY_TASK = 1031;//30章任务
    public static final int JNI_AD_ITEM_CHAPTER_END_COIN_VIDEO_TASK = 1032;//章末激励视频

    /**
     * -100 equals no other item ID in this class, so it cannot be mistaken for a valid item.
     */
    public static final int JNI_AD_ITEM_ID_UNKNOWN = -100;

    /**
     * The single and _ARRAY keys for item ID and view ID are four distinct strings; the single
     * view-ID literal says show_view_id, while its array counterpart says ad_view_id_array.
     */
    public static final String PARAM_JNI_AD_ITEM_ID = "param_jni_ad_item_id";
    public static final String PARAM_JNI_AD_ITEM_ID_ARRAY = "param_jni_ad_item_id_array";
    public static final String PARAM_JNI_AD_ITEM_AD_VIEW_ID = "param_jni_ad_item_show_view_id";
    public static final String PARAM_JNI_AD_ITEM_AD_VIEW_ID_ARRAY = "param_jni_ad_item_ad_view_id_array";
    public static final String PARAM_JNI_INFO = "param_jni_info";

    /**
     * The old and new read-end status keys differ only in their last word, so a before and after
     * pair can sit in one map under two distinct keys.
     */
    public static final String PARAM_READ_END_SHOW_STATUS_OLD = "param_read_end_show_status_old";
    public static final String PARAM_READ_END_SHOW_STATUS_NEW = "param_read_end_show_status_new";

    public static final String PARAM_EVENT_INFO = "param_event_info";
    public static final String PARAM_ACTIVITY_BOOK_BROWSER_HASHCODE = "param_activity_book_browser_hashcode";
    public static final String PARAM_IS_CHAPTER_PERCENT_IN_BOOK = "param_is_chapter_percent_in_book";

    public static final String COMMAND_JNI_AD_ITEM_DESTROY = "command_jni_ad_item_destroy";
    public static final String PARAM_OAID = "param_oaid";

    public static final String PARAM_TRANSFER_EVENT = "param_transfer_event";

    public static final String PARAM_NO_LOAD_AD_REASON = "param_no_load_ad_reason";
    public static final String COMMAND_SET_NO_LOAD_AD_REASON = "command_set_no_load_ad_reason";
    public static final String PARAM_IS_LOCK_PAGE = "param_is_lock_page";
    public static final String COMMAND_IS_LOCK_PAGE = "command_is_lock_page";
    public static final String PARAM_IS_PREVENT_AD = "param_is_prevent_ad";
    public static final String COMMAND_IS_PREVENT_AD = "command_is_prevent_ad";

    public static final String PARAM_GO_TO_NEXT_PAGE_MSG_FROM = "param_go_to_next_page_msg_from";
    /**
     * In the PARAM_ and COMMAND_ pairs above, the literals differ by param_ versus command_; here
     * the command literal is_load_ad is the param literal param_is_load_ad without its param_
     * prefix.
     */
    public static final String PARAM_IS_LOAD_AD = "param_is_load_ad";
    public static final String COMMAND_IS_LOAD_AD = "is_load_ad";

    public static final String PARAM_CLOSE_FEE_IS_SHOW_VIDEO_DIALOG = "param_close_fee_is_show_video_dialog";

    public static final String COMMAND_WATCH_VIDEO_AL_DP = "command_watch_video_al_dp";//阿里激励视频发送积分

    public static final String COMMAND_AD_PLUGIN_SET_OAID = "ad_plugin_set_oaid";
    public static final String EVENT_PARAM_DATA = "event_param_data";

    /**
     * 激励视频埋点位置
     */
    public static final String EVENT_VIDEO_POSITION_CHAPTER_END = "VIDEOchaptersending";
    /**
     * VIDEOchaptersending above is a prefix of VIDEOchaptersendingredwindow, and both keep mixed
     * case, so only an exact, case-sensitive equality keeps them apart.
     */
    public static final String EVENT_VIDEO_POSITION_CHAPTER_END_ENVELOPE = "VIDEOchaptersendingredwindow";
    public static final String EVENT_VIDEO_POSITION_COMMON_GOLD_DIALOG = "VIDEOallwindow";
    public static final String EVENT_VIDEO_POSITION_DETAIL_ENVELOPE = "VIDEOviewbookwindow";
    public static final String EVENT_VIDEO_POSITION_TTS_PLAY_PAGE = "VIDEOTTSPLAYPAGE";
    public static final String EVENT_VIDEO_POSITION_VIDEOUNLOCKTIME_POP = "VIDEOUNLOCKTIME_POP";

    public static final String PARAM_IS_CHECK_DURATION = "param_is_check_duration";

    public static final String PARAM_IS_HAVE_DATA = "param_is_have_data";

    public static final String COMMAND_HAVE_DATA = "command_have_data";

    /**
     * EA相关
     */
    public static final String COMMAND_SET_AD_KEY = "set_ad_key";
    /**
     * The page commands share an on_page_ stem; on_page_destroy_poll and on_page_last_reward add
     * more than a bare event word, so matching must use the full literal.
     */
    public static final String COMMAND_GET_HTML = "get_html";
    public static final String COMMAND_ON_PAGE_INIT = "on_page_init";
    public static final String COMMAND_ON_PAGE_RESUME = "on_page_resume";
    public static final String COMMAND_ON_PAGE_PAUSE = "on_page_pause";
    public static final String COMMAND_ON_PAGE_HIDE = "on_page_hide";
    public static final String COMMAND_ON_PAGE_DESTROY_POLL = "on_page_destroy_poll";
    public static final String COMMAND_ON_PAGE_LAST_REWARD = "on_page_last_reward";

    /**
     * hide_ad and show_ad are short lowercase literals; show_ad never equals is_show_ad, the value
     * of COMMAND_IS_SHOW_AD.
     */
    public static final String COMMAND_HIDE_AD = "hide_ad";
    public static final String COMMAND_SHOW_AD = "show_ad";
    public static final String COMMAND_SET_FORCE_TRANSFER_EVENT = "set_force_transfer_event";
    public static final String COMMAND_SET_TEXT_COLOR = "set_text_color";
    public static final String COMMAND_SET_PAGE_RESUME = "set_page_resume";
    public static final String COMMAND_GET_AD_SIZE = "get_ad_size";
    public static final String PARAM_AD_HEIGHT = "param_ad_height";
    public static final String PARAM_AD_WIDTH = "param_ad_width";

    public static final String COMMAND_UPDATE_LISTEN_READ_MODE = "command_update_listen_read_mode";
    public static final String COMMAND_ON_READ_END_SHOW_STATUS_CHANGE = "command_on_read_end_show_status_change";

    public static final String PARAM_READ_END_AD_STATUS = "param_read_end_ad_status";
    public static final String COMMAND_GET_AD_DATA = "get_ad_data";
    public static final String PARAM_DURATION = "param_duration";


    /**
     * 是否是听书阅读模式
     */
    public static final String PARAM_IS_IN_LISTEN_READ_MODE = "is_in_listen_read_mode";
    public static final String PARAM_IS_LISTEN_READ_DIALOG_SHOW = "param_is_listen_read_dialog_show";

    /**
     * 是否处于听书OR TTS模式
     */
    public static final String PARAM_IS_IN_TTS_MODE = "is_in_tts_mode";
    public static final String PARAM_IS_IN_TTS_PAGE_HIDE = "is_in_tts_page_hide";

    public static final String COMMAND_IS_CHAPTER_REC_BOOK = "command_is_chapter_rec_book";

    public static final String PARAM_TT_VIDEO_SKIP_VIEW_SHOW_DELAY = "tt_video_skip_view_show_delay";

    public static final String COMMAND_GET_PAGE_PARK_TIME = "command_get_page_park_time";
    public static final String COMMAND_GET_WELFARE_PARAM = "COMMAND_GET_WELFARE_PARAM";

    public static final String PARAM_BOOK_READ_END_ID = "param_book_read_end_id";

    public static final String COMMAND_SET_BD_REQUEST_PARAM = "set_bd_request_param";
    public static final String COMMAND_GET_PATCH_AD_TACTIC = "COMMAND_GET_PATCH_AD_TACTIC";

    public static final String PARAM_BD_PARAM_PAGE_TITLE = "param_bd_param_page_title";
    public static final String PARAM_BD_PARAM_PAGE_CONTENT_LABEL = "param_bd_param_page_content_label";
    public static final String PARAM_BD_PARAM_PAGE_CONTENT_CATEGORY = "param_bd_param_page_content_category";
    public static final String PARAM_BD_PARAM_PAGE_CONTENT_ID= "param_bd_param_page_content_id";
    public static final String PARAM_BD_PARAM_SEX = "param_bd_param_sex";
    /**
     * param_bd_param_fav_book_NAME starts with the literal of PARAM_BD_PARAM_FAV_BOOK on the next
     * line and ends in uppercase, so it has to be matched exactly, case included.
     */
    public static final String PARAM_BD_PARAM_FAV_BOOK_NAME = "param_bd_param_fav_book_NAME";
    public static final String PARAM_BD_PARAM_FAV_BOOK = "param_bd_param_fav_book";

    /**
     * Returns true only when positionId equals one of the three PASTERAGGREGATION_GGQ constants,
     * checked with TextUtils.equals, which is case-sensitive and treats null as equal only to
     * null, so a null argument returns false. For example, VIDEOGIFTBAG_PASTERAGGREGATION_GGQ
     * gives true, while VIDEOGIFTBAG_GGQ gives false because it lacks the aggregation segment.
     */
    public static boolean isPasterAggregation(String positionId) {
        return TextUtils.equals(positionId, POSITION_ID_VIDEOGOLDTASK_PASTERAGGREGATION_GGQ) ||
                TextUtils.equals(positionId, POSITION_ID_VIDEOGIFTBAG_PASTERAGGREGATION_GGQ) ||
                TextUtils.equals(positionId, POSITION_ID_VIDEOSIGNNEW_PASTERAGGREGATION_GGQ);
    }


    public static final String COMMAND_CHECK_AD_IS_SHOW = "CHECK_AD_IS_SHOW";
    public static final String COMMAND_RENDER_PLAYERPATCH_AD = "RENDER_PLAYERPATCH_AD";

    public static final String PARAM_PAGE_COUNT = "param_page_count";

    public static final String COMMAND_SET_NO_AD_TIME = "set_no_ad_time";
    public static final String COMMAND_FETCH_NO_AD_TIME_INFO = "command_fetch_no_ad_time_info";

    /**
     * The literal is camelCase, pageMinPercentInChapter, and contains Min, which the field name
     * lacks.
     */
    public static final String PARAM_PAGE_PERCENT_IN_CHAPTER = "pageMinPercentInChapter";

    public static final String PARAM_IS_SHOW_GUIDE_UI = "is_show_guide_ui";
    public static final String PARAM_IS_SHOW_FLOAT_TASK = "is_show_float_task";

    public static final String PARAM_IS_LAST_PAGE_IN_CHAPTER_KEY = "param_is_last_page_in_chapter_key";

    /**
     * AD_WALL_SHELF_FLOAT and the deprecated AD_WALL_YZZ share the AD_WALL_ stem; exact matching
     * keeps each position apart.
     */
    public static final String POSITION_ID_AD_WALL_SHELF_FLOAT = "AD_WALL_SHELF_FLOAT";
    @Deprecated
    public static final String POSITION_ID_CUSTOM_READ_AD_WALL = "CUSTOM_READ_AD_WALL";
    @Deprecated
    public static final String POSITION_ID_AD_WALL_YZZ = "AD_WALL_YZZ";

    /*听书上报事件*/
    public static final String PARAM_VIEW_TIME = "param_view_time";
    public static final String COMMAND_REPORT_EVENT_INFO = "command_report_event_info";

    public static final String COMMAND_NET_CONNECTIVITY_CHANGE = "net_connectivity_change";

    /**
     * command_param_ad_margin_top and set_ad_margin_top never compare equal, even though both
     * field names begin with COMMAND_.
     */
    public static final String COMMAND_PARAM_AD_MARGIN_TOP = "command_param_ad_margin_top";
    public static final String COMMAND_SET_AD_MARGIN_TOP = "set_ad_margin_top";

    /**
     * This command and the three keys after it are uppercase literals that equal their field
     * names, unlike the lowercase param_ad_wall_ keys below.
     */
    public static final String COMMAND_GET_AD_WALL_FINAL_POSITION = "COMMAND_GET_AD_WALL_FINAL_POSITION";
    public static final String PARAM_AD_WALL_FINAL_POSITION = "PARAM_AD_WALL_FINAL_POSITION";
    public static final String PARAM_AD_WALL_ORIGINAL_POSITION = "PARAM_AD_WALL_ORIGINAL_POSITION";
    public static final String PARAM_AD_WALL_VIDEO_TYPE = "PARAM_AD_WALL_VIDEO_TYPE";
    public static final String PARAM_NOT_SHOW_AD_REASON = "param_not_show_ad_reason";

    /**
     * Most ad-wall keys share param_ad_wall_, and several are prefixes of longer siblings, such as
     * single_show_max_reward before single_show_max_reward_a, reward_count before
     * reward_count_by_ecpm and show_rules before show_rules_by_normal, so each must be matched
     * whole.
     */
    public static final String PARAM_AD_WALL_COUNT_DOWN = "param_ad_wall_count_down";
    public static final String PARAM_AD_WALL_SINGLE_SHOW_MAX_REWARD = "param_ad_wall_single_show_max_reward";
    public static final String PARAM_AD_WALL_SINGLE_SHOW_MAX_REWARD_A = "param_ad_wall_single_show_max_reward_a";
    public static final String PARAM_AD_WALL_REWARD_COUNT = "param_ad_wall_reward_count";
    public static final String PARAM_AD_WALL_VIDEO_COUNTS = "param_ad_wall_video_counts";
    public static final String PARAM_AD_WALL_SHOW_COUNTS = "param_ad_wall_show_counts";
    public static final String PARAM_AD_WALL_VISIT_COUNT = "param_ad_wall_visit_count";
    public static final String PARAM_AD_WALL_RECEIVE_COUNT = "param_ad_wall_receive_count";
    public static final String PARAM_AD_WALL_TEXT_IMG_COUNT = "param_ad_wall_text_img_count";
    public static final String PARAM_AD_WALL_TRIGGER_TIME = "param_ad_wall_trigger_time";
    public static final String PARAM_AD_WALL_CLICK_EXCHANGE_RATE = "param_ad_wall_click_exchange_rate";
    public static final String PARAM_AD_WALL_CLICK_REWARD_COUNT = "param_ad_wall_click_reward_count";
    public static final String PARAM_AD_WALL_CLICK_REWARD_MAX_NUM = "param_ad_wall_click_reward_max_num";
    public static final String PARAM_AD_WALL_CLICK_LABEL_COUNT = "param_ad_wall_click_label_count";
    public static final String PARAM_AD_WALL_CLICK_MIN_STOP_TIME = "param_ad_wall_click_min_stop_time";
    public static final String PARAM_AD_WALL_CLICK_LABEL_STOP_TIME = "param_ad_wall_click_label_stop_time";
    public static final String PARAM_AD_WALL_CLICK_DISPLAY_FREQUENCY = "param_ad_wall_click_display_frequency";
    public static final String PARAM_AD_WALL_SLIDE_MIS_TOUCH_RATE = "param_ad_wall_slide_mis_touch_rate";
    public static final String PARAM_AD_WALL_SLIDE_MIS_TOUCH_TIME = "param_ad_wall_slide_mis_touch_time";
    public static final String PARAM_AD_WALL_INFORMATION_PRICE = "param_ad_wall_information_price";
    public static final String PARAM_AD_WALL_INFORMATION_COUNT = "param_ad_wall_information_count";
    public static final String PARAM_AD_WALL_INFORMATION_CLICK_COUNT = "param_ad_wall_information_click_count";
    public static final String PARAM_AD_WALL_INFORMATION_CLICK_TIME = "param_ad_wall_information_click_time";
    public static final String PARAM_AD_WALL_VOICE_DOC = "param_ad_wall_voice_doc";
    public static final String PARAM_AD_WALL_BROWSE_EXCHANGE_RATE = "param_ad_wall_browse_exchange_rate";
    public static final String PARAM_AD_WALL_SINGLE_AD_REWARD_MAX_NUM = "param_ad_wall_single_ad_reward_max_num";
    public static final String PARAM_AD_WALL_REWARD_MODE = "param_ad_wall_reward_mode";
    public static final String PARAM_AD_WALL_REWARD_MODE_BY_ECPM = "param_ad_wall_reward_mode_by_ecpm";
    public static final String PARAM_AD_WALL_SHOW_RULES = "param_ad_wall_show_rules";
    public static final String PARAM_AD_WALL_REWARD_RULES = "param_ad_wall_reward_rules";
    public static final String PARAM_AD_WALL_INC_ID = "param_ad_wall_inc_id";
    public static final String PARAM_AD_WALL_CFG_ID = "param_ad_wall_cfg_id";
    public static final String PARAM_AD_WALL_SHOW_RULES_BY_NORMAL = "param_ad_wall_show_rules_by_normal";
    public static final String PARAM_AD_WALL_SHOW_RULES_BY_ECPM = "param_ad_wall_show_rules_by_ecpm";
    public static final String PARAM_AD_WALL_REWARD_TYPE_COIN = "param_ad_wall_reward_type_coin";
    public static final String PARAM_AD_WALL_REWARD_TYPE_FREE_AD = "param_ad_wall_reward_type_free_ad";
    public static final String PARAM_AD_WALL_REWARD_TYPE_TING = "param_ad_wall_reward_type_ting";
    public static final String PARAM_AD_WALL_REWARD_TYPE_UNLOCK = "param_ad_wall_reward_type_unlock";
    public static final String PARAM_AD_WALL_ROLL_EXPECT_ECPM = "param_ad_wall_roll_expect_ecpm";
    public static final String PARAM_AD_WALL_DISPLAY_NAME = "param_ad_wall_display_name";
    public static final String PARAM_AD_WALL_GUIDE_COUNT = "param_ad_wall_guide_count";
    public static final String PARAM_AD_WALL_GUIDE_STYLE = "param_ad_wall_guide_style";
    public static final String PARAM_AD_WALL_INFORMATION_BTN_MSG = "param_ad_wall_information_btn_msg";
    public static final String PARAM_AD_WALL_SHOW_INFORMATION = "param_ad_wall_show_information";
    public static final String PARAM_AD_WALL_AD_SCHEDULE_TYPE = "param_ad_wall_ad_schedule_type";
    public static final String PARAM_AD_WALL_MIXTRUE_AD_SCHEDULE_TYPE = "param_ad_wall_mixtrue_ad_schedule_type";
    public static final String PARAM_AD_WALL_ALL_AD_ECPM = "param_ad_wall_all_ad_ecpm";
    public static final String PARAM_AD_WALL_REWARD_CACHE_POOL_MAX_ECPM = "param_ad_wall_reward_cache_pool_max_ecpm";
    public static final String PARAM_AD_WALL_VIDEO_MIN_ECPM = "param_ad_wall_video_min_ecpm";
    public static final String PARAM_AD_WALL_EXCHANGE_REWARD_VALUE = "param_ad_wall_exchange_reward_value";
    /**
     * alreadyIntoAdWallCounts is camelCase with no param_ad_wall_ prefix, so it stands apart from
     * the rest of the group.
     */
    public static final String PARAM_AD_WALL_ALREADY_INTO_AD_WALL_COUNTS = "alreadyIntoAdWallCounts";
    public static final String PARAM_AD_WALL_INTERVAL_TIME = "param_ad_wall_interval_time";
    public static final String PARAM_AD_WALL_LIMIT_TIME = "param_ad_wall_limit_time";
    public static final String PARAM_AD_WALL_STOP_TIME = "param_ad_wall_stop_time";
    public static final String PARAM_AD_WALL_SOURCE = "param_source";

    public static final String PARAM_AD_WALL_BOOK_INTERVAL_TIME = "param_ad_wall_book_interval_time";
    public static final String PARAM_AD_WALL_REWARD_COUNT_BY_ECPM = "param_ad_wall_reward_count_by_ecpm";

    /**
     * The gain-reward-rules key is a prefix of its by_counts and by_browse variants, so exact
     * comparison is what separates all three.
     */
    public static final String PARAM_AD_WALL_GAIN_REWARD_RULES = "param_ad_wall_gain_reward_rules";
    public static final String PARAM_AD_WALL_GAIN_REWARD_RULES_BY_COUNTS = "param_ad_wall_gain_reward_rules_by_counts";
    public static final String PARAM_AD_WALL_GAIN_REWARD_RULES_BY_BROWSE = "param_ad_wall_gain_reward_rules_by_browse";
    public static final String PARAM_READ_IS_PATCH_PAGE_CUR = "param_read_is_patch_page_cur";
    @Deprecated
    public static final String POSITION_ID_READ_DIALOG_COIN = "READ_DIALOG_COIN";

    public static final String COMMAND_ACTION_ECPM = "command_action_ecpm";
    public static final String COMMAND_ACTION_GET_ECPM_NUM = "command_action_get_ecpm_num";
    public static final String COMMAND_ACTION_GET_ECPM_RESET = "command_action_get_ecpm_reset";

    /**
     * 阅读免广告时长
     */
    public static final String COMMAND_FETCH_EXEMPT_AD_READ_TIME_TACTIC = "command_fetch_exempt_ad_read_time_tactic";
    /**
     * The fetch and fetch_more literals differ by the inserted more_, so neither is a prefix of
     * the other.
     */
    public static final String COMMAND_FETCH_MORE_EXEMPT_AD_READ_TIME_TACTIC = "command_fetch_more_exempt_ad_read_time_tactic";
    public static final String PARAM_EXEMPT_AD_READ_TIME_ACQUIRE_REWARD = "param_exempt_ad_read_time_acquire_reward";
    public static final String PARAM_EXEMPT_AD_READ_TIME_CONSUME_BY_READ = "param_exempt_ad_read_time_consume_by_read";
    public static final String PARAM_EXEMPT_AD_READ_TIME_CONTINUE_GIFT_DAYS = "param_exempt_ad_read_time_continue_gift_days";
    public static final String PARAM_EXEMPT_AD_READ_TIME_GIFT_OPEN = "param_exempt_ad_read_time_gift_open";
    public static final String PARAM_EXEMPT_AD_READ_TIME_GIFT_TIME_NUM = "param_exempt_ad_read_time_gift_time_num";
    public static final String PARAM_EXEMPT_AD_READ_TIME_MIS_TOUCH_GIFT_TIME = "param_exempt_ad_read_time_mis_touch_gift_time";
    public static final String PARAM_EXEMPT_AD_READ_TIME_MIS_TOUCH_MAX_SHOW_COUNT = "param_exempt_ad_read_time_mis_touch_max_show_count";
    public static final String PARAM_EXEMPT_AD_READ_TIME_MIS_TOUCH_WINDOW_OPEN = "param_exempt_ad_read_time_mis_touch_window_open";
    public static final String PARAM_EXEMPT_AD_READ_TIME_REDUCE_DURATION = "param_exempt_ad_read_time_reduce_duration";
    public static final String PARAM_EXEMPT_AD_READ_TIME_REMAIN_TIME = "param_exempt_ad_read_time_remain_time";
    public static final String PARAM_EXEMPT_AD_READ_TIME_SHOW_FIXED_ENTRANCE = "param_exempt_ad_read_time_show_fixed_entrance";
    public static final String PARAM_EXEMPT_AD_READ_TIME_TRIGGER_INTERVAL_TIME = "param_exempt_ad_read_time_trigger_interval_time";
    public static final String PARAM_EXEMPT_AD_READ_TIME_TRIGGER_READ_TIME = "param_exempt_ad_read_time_trigger_read_time";

    /**
     * Three keys start with param_extal_ and the fourth with param_extral_, so a prefix scan on
     * either stem finds only its own keys.
     */
    public static final String PARAM_EXTAL_NO_AD_REWARD_ALL_ALLOW_COUNT = "param_extal_no_ad_reward_all_allow_count";
    public static final String PARAM_EXTAL_NO_AD_REWARD_BTNTXT = "param_extal_no_ad_reward_btntxt";
    public static final String PARAM_EXTAL_NO_AD_REWARD_TIP_VALUE = "param_extal_no_ad_reward_tip_value";
    public static final String PARAM_EXTRAL_NO_AD_REWARD_TYPE = "param_extral_no_ad_reward_type";

    public static final String EXTRA_PARAM_KEY_IS_HOT_START = "is_hot_start";
    public static final String COMMAND_ON_BOOK_ADD_SHELF = "command_on_book_add_shelf";

    /**
     * init_ad_sdk_in_plugin is a prefix of init_ad_sdk_in_plugin_delay, so the two commands are
     * told apart only by exact matching.
     */
    public static final String COMMAND_INIT_AD_SDK_IN_PLUGIN = "init_ad_sdk_in_plugin";
    public static final String COMMAND_INIT_AD_SDK_IN_PLUGIN_DELAY = "init_ad_sdk_in_plugin_delay";

    /**
     * The literal PLAYER_PATCH_AD_TACTIC puts an underscore between PLAYER and PATCH, unlike the
     * PLAYERPATCH position IDs, and it differs from COMMAND_GET_PATCH_AD_TACTIC.
     */
    public static final String COMMAND_AD_PLAYER_PATCH_AD_TACTIC = "PLAYER_PATCH_AD_TACTIC";
    public static final String POSITION_INIT_FROM_BOOK_BROWSER = "BOOK_BROWSER";

    public static final String COMMAND_READ_LISTEN_DIALOG_SHOW = "command_read_listen_dialog_show";
    /**
     * The recommendation-config command and its key are separate literals; the key
     * chapter_end_rec_book_config lacks the command_set_ prefix and so never equals the command.
     */
    public static final String COMMAND_SET_CHAPTER_END_REC_BOOK_CONFIG = "command_set_chapter_end_rec_book_config";
    public static final String PARAM_CHAPTER_END_REC_BOOK_CONFIG = "chapter_end_rec_book_config";

}
