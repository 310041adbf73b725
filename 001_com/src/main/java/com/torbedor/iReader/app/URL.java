package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

/**
 * Server endpoints and the common query parameters that requests carry.
 *
 * <p>The hosts are placeholders. The system property {@code ireader.server} (for example
 * {@code http://127.0.0.1:8080}) points every base at one server for a run.
 */
public class URL {

    /** The setting that points every base at one server. */
    public static final String SERVER_PROPERTY = "ireader.server";

    private static String host(String name) {
        String server = null;
        try {
            server = System.getProperty(SERVER_PROPERTY);
        } catch (Throwable ignore) {
        }
        if (!TextUtils.isEmpty(server)) {
            return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        }
        return "https://" + name + ".example";
    }

    /**
     * The bases and every endpoint below are built once, when the class loads. Setting the
     * property afterwards changes nothing. Reassigning a base later does not rebuild the endpoint
     * strings already concatenated from it.
     */
    public static String URL_BASE_PHP = host("api");
    public static String URL_BASE_CPS = host("cps");
    public static String URL_BASE_CLOUD = host("cloud");
    public static String URL_BASE_R = host("res");
    public static String URL_BASE_H5 = host("h5");
    public static String URL_BASE_H5_THIRD = host("h5-third");
    public static String URL_BASE_WELFARE = host("welfare");
    public static String URL_BASE_ZY_SENSORS_LOG = host("sensors-log");
    public static String URL_UC_BASE = host("uc");
    public static String URL_UC_API_BASE = host("uc-api");
    public static String URL_UC_HTTPS_BASE = host("uc");
    public static String URL_SHARE_BASE = host("share");

    /** The list of web resources the app keeps in its web view cache. */
    public static String URL_WEBVIEW_CACHE = URL_BASE_PHP + "/api/webview/cache/config";
    /**
     * The endpoint's ending decides how parameters join. One ending in "?" or "&" takes the next
     * parameter straight on. One ending in "=" (such as "?bid=") expects the caller to append the
     * value. One that already has a query, such as "?pk=client", gets "&" before more.
     */
    public static String BARCODE_URL = URL_BASE_PHP + "/api/barcode/url?pk=client";
    public static String BOOK_CHAP_DOWNLOAD_URL = URL_BASE_PHP + "/api/book/chap/download/url?bid=";
    public static String BOOK_CHAP_DOWNLOAD_URL_TMP = URL_BASE_PHP + "/api/book/chap/download/url/tmp?bid=";
    public static String PUSH_CID_BIND_URL_DJ = URL_BASE_PHP + "/api/push/cid/bind/url/dj";
    public static String RECEIVE_TASK_REWARD_URL = URL_BASE_PHP + "/api/receive/task/reward/url";
    public static String URL_ACCOUNT_AUTHCODE_LOGIN = URL_UC_API_BASE + "/api/account/authcode/login";
    public static String URL_ACCOUNT_AUTHOPEN_CODE = URL_UC_API_BASE + "/api/account/authopen/code";
    public static String URL_ACCOUNT_AUTHOPEN_TOKEN = URL_UC_API_BASE + "/api/account/authopen/token";
    public static String URL_ACCOUNT_AUTH_CODE = URL_UC_API_BASE + "/api/account/auth/code";
    public static String URL_ACCOUNT_BINDBYOAUTH = URL_UC_API_BASE + "/api/account/bindbyoauth";
    public static String URL_ACCOUNT_K12_BINDPHONE = URL_UC_API_BASE + "/api/account/k12/bindphone";
    public static String URL_ACCOUNT_K12_CHANGE_PHONE_NEW = URL_UC_API_BASE + "/api/account/k12/change/phone/new";
    public static String URL_ACCOUNT_K12_PHONENUM_LOGIN = URL_UC_API_BASE + "/api/account/k12/phonenum/login";
    public static String URL_ACCOUNT_K12_PLATFORM_LOGIN = URL_UC_API_BASE + "/api/account/k12/platform/login";
    public static String URL_ACCOUNT_K12_QR_LOGIN = URL_UC_API_BASE + "/api/account/k12/qr/login";
    public static String URL_ACCOUNT_K12_REGIST = URL_UC_API_BASE + "/api/account/k12/regist";
    public static String URL_ACCOUNT_K12_USER_INFO = URL_UC_API_BASE + "/api/account/k12/user/info";
    public static String URL_ACCOUNT_LOGINBYOAUTH = URL_UC_API_BASE + "/api/account/loginbyoauth";
    public static String URL_ACCOUNT_LOGIN_UM_VERIFY = URL_UC_API_BASE + "/api/account/login/um/verify";
    public static String URL_ACCOUNT_PASSWORD_REST = URL_UC_API_BASE + "/api/account/password/rest";
    public static String URL_ACCOUNT_PWD_CHANGE_PWD = URL_UC_API_BASE + "/api/account/pwd/change/pwd";
    public static String URL_ACCOUNT_PWD_CHANGE_SID = URL_UC_API_BASE + "/api/account/pwd/change/sid";
    public static String URL_ACCOUNT_PWD_LOGIN = URL_UC_API_BASE + "/api/account/pwd/login";
    public static String URL_ACCOUNT_USER_INFO = URL_UC_API_BASE + "/api/account/user/info";
    public static String URL_AD_WALL_QUERY_COUNTS = URL_BASE_PHP + "/api/ad/wall/query/counts?";
    public static String URL_AD_WALL_REPORT_REWARD_VIDEO = URL_BASE_PHP + "/api/ad/wall/report/reward/video?";
    public static String URL_AD_WALL_REWARD_GAIN = URL_BASE_PHP + "/api/ad/wall/reward/gain?";
    public static String URL_APKREPORT_DOWNLOAD_INFO = URL_BASE_PHP + "/api/apkreport/download/info";
    public static String URL_AVATAR_FRAME_INDEX = URL_BASE_PHP + "/api/avatar/frame/index";
    public static String URL_BACKUP = URL_BASE_PHP + "/api/backup";
    public static String URL_BEHAVIOR_UPLOAD = URL_BASE_PHP + "/api/behavior/upload";
    public static String URL_BIND_AUTHOR_INFO = URL_UC_API_BASE + "/api/bind/author/info";
    public static String URL_BKSHELF_RECOMMEND_STATE = URL_BASE_PHP + "/api/bkshelf/recommend/state";
    public static String URL_BOOKLIST_CHANNEL = URL_BASE_PHP + "/api/booklist/channel";
    public static String URL_BOOKLIST_CHANNEL_MORE = URL_BASE_PHP + "/api/booklist/channel/more";
    public static String URL_BOOKLIST_COLLECT_LIST = URL_BASE_PHP + "/api/booklist/collect/list";
    public static String URL_BOOKLIST_DELETE_COLLECT = URL_BASE_PHP + "/api/booklist/delete/collect";
    public static String URL_BOOKLIST_DELETE_MY = URL_BASE_PHP + "/api/booklist/delete/my";
    public static String URL_BOOKLIST_ISBN_BOOK0 = URL_BASE_PHP + "/api/booklist/isbn/book0?isbn=";
    public static String URL_BOOKLIST_ISBN_BOOK1 = URL_BASE_PHP + "/api/booklist/isbn/book1?isbn=";
    public static String URL_BOOKLIST_ISBN_BOOK2 = URL_BASE_PHP + "/api/booklist/isbn/book2?isbn=";
    public static String URL_BOOKLIST_MY_LIST = URL_BASE_PHP + "/api/booklist/my/list";
    public static String URL_BOOKLIST_SEARCH_TAG = URL_BASE_PHP + "/api/booklist/search/tag";
    public static String URL_BOOKLIST_SHARE = URL_BASE_PHP + "/api/booklist/share?id=";
    public static String URL_BOOKLIST_TAG_MORE = URL_BASE_PHP + "/api/booklist/tag/more";
    public static String URL_BOOKSHELF_DOWNLOAD_BOOK = URL_BASE_PHP + "/api/bookshelf/download/book?bid=";
    public static String URL_BOOKSHELF_SEND_BOOK = URL_BASE_PHP + "/api/bookshelf/send/book";
    public static String URL_BOOK_BBS = URL_BASE_PHP + "/api/book/bbs?bid=";
    public static String URL_BOOK_DETAIL = URL_BASE_PHP + "/api/book/detail";
    public static String URL_BOOK_DETAIL_TAG_INFO = URL_BASE_PHP + "/api/book/detail/tag/info";
    public static String URL_BOOK_INFO = URL_BASE_PHP + "/api/book/info?";
    public static String URL_BOOK_ONLINE_DETAIL = URL_BASE_PHP + "/api/book/online/detail?bid=";
    public static String URL_BOOK_ONLINE_DETAIL0 = URL_BASE_PHP + "/api/book/online/detail0?bid=";
    public static String URL_BOOK_ONLINE_DETAIL1 = URL_BASE_PHP + "/api/book/online/detail1?bid=";
    public static String URL_BOOK_ONLINE_DETAIL2 = URL_BASE_PHP + "/api/book/online/detail2?bid=";
    public static String URL_BOOK_ONLINE_DETAIL3 = URL_BASE_PHP + "/api/book/online/detail3?bid=";
    public static String URL_BOOK_READ_REPORT = URL_BASE_PHP + "/api/book/read/report?id=";
    public static String URL_BOOK_REPORT = URL_BASE_PHP + "/api/book/report";
    public static String URL_BOOK_REPORT2 = URL_BASE_PHP + "/api/book/report2?";
    public static String URL_BOOK_REWARD = URL_BASE_PHP + "/api/book/reward?bid=";
    public static String URL_BROWSER_NOTICE_BAR = URL_BASE_PHP + "/api/browser/notice/bar?";
    public static String URL_BUSINESS_COOPERATION = URL_BASE_H5 + "/api/business/cooperation";
    public static String URL_BUTTONINFO = URL_BASE_PHP + "/api/buttoninfo";
    public static String URL_CALENDAR_CONFIG = URL_BASE_PHP + "/api/calendar/config";
    public static String URL_CALENDAR_REPORT = URL_BASE_PHP + "/api/calendar/report";
    public static String URL_CARTOON_ASSET = URL_BASE_PHP + "/api/cartoon/asset?";
    public static String URL_CARTOON_BATCH = URL_BASE_PHP + "/api/cartoon/batch?";
    public static String URL_CARTOON_DANMU = URL_BASE_PHP + "/api/cartoon/danmu?pk=client";
    public static String URL_CARTOON_DANMU_COUNT = URL_BASE_PHP + "/api/cartoon/danmu/count";
    public static String URL_CARTOON_DANMU_PUBLISH = URL_BASE_PHP + "/api/cartoon/danmu/publish?pk=client";
    public static String URL_CHANGE_UPDATE_NOTIFY = URL_BASE_PHP + "/api/change/update/notify?pk=client";
    public static String URL_CHANNEL_NAV = URL_BASE_PHP + "/api/channel/nav";
    public static String URL_CHAPTER_RETENTION = URL_BASE_PHP + "/api/chapter/retention?";
    public static String URL_CHAPTER_UPDATE = URL_BASE_PHP + "/api/chapter/update";
    public static String URL_CHAP_COMMENT_ADD = URL_BASE_PHP + "/api/chap/comment/add?";
    public static String URL_CHAP_FEE = URL_BASE_PHP + "/api/chap/fee?cid=";
    public static String URL_CHAP_FEE_PREVIEW = URL_BASE_PHP + "/api/chap/fee/preview?bid=";
    public static String URL_CHAP_GIFT = URL_BASE_PHP + "/api/chap/gift?pk=client";
    public static String URL_CLIENT_PLUGIN = URL_BASE_PHP + "/api/client/plugin";
    public static String URL_CLOSE_BOOK = URL_BASE_PHP + "/api/close/book?";
    public static String URL_CLOUDBOOKLIST = URL_BASE_CLOUD + "/api/cloudbooklist";
    public static String URL_CLOUDBOOKLIST_ALL = URL_BASE_CLOUD + "/api/cloudbooklist/all";
    public static String URL_CLOUDBOOK_DETAIL = URL_BASE_CLOUD + "/api/cloudbook/detail";
    public static String URL_CLOUD_DEL = URL_BASE_CLOUD + "/api/cloud/del";
    public static String URL_CLOUD_DELBOOK = URL_BASE_CLOUD + "/api/cloud/delbook";
    public static String URL_CLOUD_DELRESERVE = URL_BASE_CLOUD + "/api/cloud/delreserve";
    public static String URL_CLOUD_MY_NOTEBOOK = URL_BASE_CLOUD + "/api/cloud/my/notebook";
    public static String URL_CLOUD_NOTEBOOK_DEL = URL_BASE_CLOUD + "/api/cloud/notebook/del";
    public static String URL_CLOUD_RESERVE = URL_BASE_CLOUD + "/api/cloud/reserve";
    public static String URL_COMMENT_AUTHORITY = URL_BASE_PHP + "/api/comment/authority?";
    public static String URL_COVER_DOWNLOAD = URL_BASE_PHP + "/api/cover/download?bid=";
    public static String URL_DESKTOP_MENU = URL_BASE_PHP + "/api/desktop/menu?";
    public static String URL_DRM_CHAP_TOKEN_DOWNLOAD = URL_BASE_PHP + "/api/drm/chap/token/download";
    public static String URL_DRM_PACK_TOKEN_DOWNLOAD = URL_BASE_PHP + "/api/drm/pack/token/download";
    public static String URL_DRM_TIMESTAMP = URL_BASE_PHP + "/api/drm/timestamp";
    public static String URL_DRM_TOKEN_DOWNLOAD = URL_BASE_PHP + "/api/drm/token/download";
    public static String URL_EBK3_KEY_DOWNLOAD = URL_BASE_PHP + "/api/ebk3/key/download?bid=";
    public static String URL_EDITOR_EMOT = URL_BASE_PHP + "/api/editor/emot?pk=client";
    public static String URL_EDITOR_EMOT_ORDER = URL_BASE_PHP + "/api/editor/emot/order?packId=";
    public static String URL_EDITOR_REPLY = URL_BASE_PHP + "/api/editor/reply";
    public static String URL_EMOJI_NUM_CHAPTER = URL_BASE_PHP + "/api/emoji/num/chapter";
    public static String URL_EMOJI_NUM_PARAGRAPH = URL_BASE_PHP + "/api/emoji/num/paragraph";
    public static String URL_EMOJI_SELECTED = URL_BASE_PHP + "/api/emoji/selected";
    public static String URL_EPUB_HEADER_DOWNLOAD = URL_BASE_PHP + "/api/epub/header/download?bid=";
    public static String URL_EPUB_PUB_RES_DOWNLOAD = URL_BASE_PHP + "/api/epub/pub/res/download?pk=client";
    public static String URL_EPUB_ZIP_DOWNLOAD = URL_BASE_PHP + "/api/epub/zip/download?bid=";
    public static String URL_EXIST_ASSET_BOOK = URL_BASE_PHP + "/api/exist/asset/book?pk=client";
    public static String URL_EXP_DOWN = URL_BASE_PHP + "/api/exp/down";
    public static String URL_EXP_UPLOAD = URL_BASE_PHP + "/api/exp/upload";
    public static String URL_FIND_ERROR = URL_BASE_PHP + "/api/find/error";
    public static String URL_GET_ALI_AUTHOR_INFO = URL_BASE_PHP + "/api/get/ali/author/info";
    public static String URL_GET_ALL_SHELF_BOOKS = URL_BASE_PHP + "/api/get/all/shelf/books?";
    public static String URL_GET_BOOK_CLASSFY_V5400 = URL_BASE_PHP + "/api/get/book/classfy/v5400?";
    public static String URL_GET_BOOK_INFO = URL_BASE_PHP + "/api/get/book/info?";
    public static String URL_GET_BOOK_READ_STATUS = URL_BASE_PHP + "/api/get/book/read/status?bid=";
    public static String URL_GET_CHAP_UNLOCK = URL_BASE_PHP + "/api/get/chap/unlock?";
    public static String URL_GET_OPEN_VIP_TAG = URL_BASE_PHP + "/api/get/open/vip/tag";
    public static String URL_GET_PUSH_SWITCH = URL_BASE_PHP + "/api/get/push/switch?";
    public static String URL_GET_SEARCH_KEYS = URL_BASE_PHP + "/api/get/search/keys";
    public static String URL_GET_UPDATE_NOTIFY = URL_BASE_PHP + "/api/get/update/notify?pk=client";
    public static String URL_GET_USER_ABGROUP = URL_BASE_PHP + "/api/get/user/abgroup";
    public static String URL_GLOBAL_DIALOG = URL_BASE_PHP + "/api/global/dialog";
    public static String URL_GOLD_CONFIG = URL_BASE_PHP + "/api/gold/config?";
    public static String URL_GOLD_PUSH = URL_BASE_PHP + "/api/gold/push?";
    public static String URL_GOLD_RECOMMEND_BOOK_PUSH = URL_BASE_PHP + "/api/gold/recommend/book/push?";
    public static String URL_GOLD_REPORT = URL_BASE_PHP + "/api/gold/report";
    public static String URL_GOLD_STATUS = URL_BASE_PHP + "/api/gold/status?";
    public static String URL_GUIYIN_RIHUO = URL_BASE_PHP + "/api/guiyin/rihuo";
    public static String URL_HEADER_DOWNLOAD = URL_BASE_PHP + "/api/header/download?bid=";
    public static String URL_HELPER_CENTER = URL_BASE_H5 + "/api/helper/center";
    public static String URL_HOW_TO_REMOVE_COMPONENT = URL_BASE_H5 + "/api/how/to/remove/component";
    public static String URL_IDEA_LIST_PARAGRAPH_V720 = URL_BASE_PHP + "/api/idea/list/paragraph/v720";
    public static String URL_IDEA_LIST_PERCENT = URL_BASE_PHP + "/api/idea/list/percent";
    public static String URL_IDEA_NUM_PARAGRAPH = URL_BASE_PHP + "/api/idea/num/paragraph";
    public static String URL_INFO_LIST = URL_BASE_PHP + "/api/info/list";
    public static String URL_INFO_SDK = URL_BASE_PHP + "/api/info/sdk";
    public static String URL_INIT_MSG_TASK = URL_BASE_PHP + "/api/init/msg/task";
    public static String URL_IXDATRA_COVER = URL_BASE_PHP + "/api/ixdatra/cover?bid=";
    public static String URL_LICENSE_INFORMATION = URL_BASE_H5 + "/api/license/information";
    public static String URL_LOG_AGENT = URL_BASE_PHP + "/api/log/agent";
    public static String URL_MAGAZINE_BOOK_RECOMEND = URL_BASE_PHP + "/api/magazine/book/recomend";
    public static String URL_MARKET = URL_BASE_PHP + "/api/market";
    public static String URL_MINE_INFO = URL_BASE_PHP + "/api/mine/info";
    public static String URL_MY_FEEDBACK = URL_BASE_H5 + "/api/my/feedback";
    public static String URL_MY_FINDBOOK = URL_BASE_H5 + "/api/my/findbook";
    public static String URL_NAVI_BOOKBROWSER_2_ONLINE = "";
    public static String URL_NOTIFY_PUSH_CLICK = URL_BASE_PHP + "/api/notify/push/click";
    public static String URL_OAID_CERT_VERSION = URL_BASE_PHP + "/api/oaid/cert/version";
    public static String URL_ONLINE_HOMEPAGE = URL_BASE_H5 + "/api/online/homepage";
    public static String URL_ONLINE_SHOP_ENTRANCE = URL_BASE_PHP + "/api/online/shop/entrance?";
    public static String URL_OPEN_BOOK_CONFIG = URL_BASE_PHP + "/api/open/book/config";
    public static String URL_ORDER_WATCHEN = URL_BASE_PHP + "/api/order/watchen";
    public static String URL_PACKORDER = URL_BASE_PHP + "/api/packorder?pk=client";
    public static String URL_PRAISE_IDEA = URL_BASE_PHP + "/api/praise/idea";
    public static String URL_PRIVACY_AGREEMENT = URL_BASE_H5 + "/api/privacy/agreement";
    public static String URL_PRIVACY_AGREEMENT_SUMMARY = URL_BASE_H5 + "/api/privacy/agreement/summary";
    public static String URL_PRIVACY_AGREEMENT_TEENAGERS = URL_BASE_H5 + "/api/privacy/agreement/teenagers";
    public static String URL_PRIVILEGE_SWITCH_CONFIG = URL_BASE_PHP + "/api/privilege/switch/config";
    public static String URL_QUERY_FINISH_READ_RC_BOOKS = URL_BASE_PHP + "/api/query/finish/read/rc/books?";
    public static String URL_QUERY_FLOAT_TASK_STATUS = URL_BASE_PHP + "/api/query/float/task/status?";
    public static String URL_QUERY_GOLD_DRAW_INFO = URL_BASE_PHP + "/api/query/gold/draw/info?";
    public static String URL_QUIT_APP_RECOMMEND_BOOKS = URL_BASE_PHP + "/api/quit/app/recommend/books?";
    public static String URL_READ_BOOK = URL_BASE_PHP + "/api/read/book";
    public static String URL_READ_FEE_INFO = URL_BASE_PHP + "/api/read/fee/info?pk=client";
    public static String URL_READ_MENU_OPERATION = URL_BASE_PHP + "/api/read/menu/operation?";
    public static String URL_READ_SECRET = URL_BASE_PHP + "/api/read/secret?pk=client";
    public static String URL_READ_TIME_INFO = URL_BASE_PHP + "/api/read/time/info";
    public static String URL_READ_TIME_REPORT = URL_BASE_PHP + "/api/read/time/report";
    public static String URL_REALTIME_BEHAVIOR_UPLOAD = URL_BASE_PHP + "/api/realtime/behavior/upload";
    public static String URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER = URL_BASE_PHP + "/api/realtime/behavior/upload/user/center";
    public static String URL_RECOMMEND_BOOKS = URL_BASE_PHP + "/api/recommend/books?";
    public static String URL_RECORD_DOWNLOAD_SHELF_BOOKS = URL_BASE_PHP + "/api/record/download/shelf/books";
    public static String URL_RECORD_UPLOAD_SHELF_BOOKS = URL_BASE_PHP + "/api/record/upload/shelf/books";
    public static String URL_RELATION = URL_BASE_PHP + "/api/relation?pk=client";
    public static String URL_RESTORE = URL_BASE_PHP + "/api/restore";
    public static String URL_REWARD_PUSH_COIN = URL_BASE_PHP + "/api/reward/push/coin";
    public static String URL_REWARD_VIDEO_REPORT = URL_BASE_PHP + "/api/reward/video/report?";
    public static String URL_SATISFATION = URL_BASE_H5 + "/api/satisfation";
    public static String URL_SERVICE_NOTICE = URL_BASE_H5 + "/api/service/notice";
    public static String URL_SET_PREFERENCE = URL_BASE_PHP + "/api/set/preference?";
    public static String URL_SET_PUSH_SWITCH = URL_BASE_PHP + "/api/set/push/switch?";
    public static String URL_SHARE_CLUB_DETAIL = URL_SHARE_BASE + "/api/share/club/detail?id=";
    public static String URL_SHARE_NOTE_CHECK = URL_SHARE_BASE + "/api/share/note/check";
    public static String URL_SHELF_ALBUM = URL_BASE_PHP + "/api/shelf/album?";
    public static String URL_SHELF_RECOMMEND_BOOK_LIST = URL_BASE_PHP + "/api/shelf/recommend/book/list";
    public static String URL_SIGN_DATA = URL_BASE_PHP + "/api/sign/data?";
    public static String URL_SIGN_DEFAULT = URL_BASE_PHP + "/api/sign/default";
    public static String URL_SM_REPORT = URL_BASE_PHP + "/api/sm/report";
    public static String URL_SUBSCRIBE = URL_BASE_PHP + "/api/subscribe?";
    public static String URL_SUBSCRIBED_LIST = URL_BASE_PHP + "/api/subscribed/list?";
    public static String URL_SUPER_SUBMIT = URL_BASE_PHP + "/api/super/submit";
    public static String URL_TASK_BATCH_RECEIVE = URL_BASE_PHP + "/api/task/batch/receive";
    public static String URL_TASK_REWARDED = URL_BASE_PHP + "/api/task/rewarded";
    public static String URL_TEENAGERS_BOOKSTORE = URL_BASE_H5 + "/api/teenagers/bookstore";
    public static String URL_TEENAGERS_ENTRANCE = URL_BASE_H5 + "/api/teenagers/entrance?id=";
    public static String URL_THEME = URL_BASE_PHP + "/api/theme";
    public static String URL_THIRTY_GIFT_INFO = URL_BASE_PHP + "/api/thirty/gift/info?";
    public static String URL_TTS_GIVE_FREE_DURATION = URL_BASE_PHP + "/api/tts/give/free/duration";
    public static String URL_TTS_GIVE_TODAY_FREE_DURATION = URL_BASE_PHP + "/api/tts/give/today/free/duration";
    public static String URL_TTS_SUPPORT_STATUS = URL_BASE_PHP + "/api/tts/support/status";
    public static String URL_UNBIND_PAGE = URL_BASE_H5 + "/api/unbind/page";
    public static String URL_UNINSTALL_INFO_UPLOAD = URL_BASE_PHP + "/api/uninstall/info/upload?";
    public static String URL_UNSUBSCRIBE = URL_BASE_PHP + "/api/unsubscribe?";
    public static String URL_UNSUBSCRIBED_LIST = URL_BASE_PHP + "/api/unsubscribed/list?";
    public static String URL_UNSUBSCRIBE_ALL = URL_BASE_PHP + "/api/unsubscribe/all?";
    public static String URL_UNSUBSCRIBE_BOOKS_FILTER = URL_BASE_PHP + "/api/unsubscribe/books/filter?";
    public static String URL_UPLOAD_EXPERIENCE_READ = URL_BASE_PHP + "/api/upload/experience/read";
    public static String URL_USER_APPOINT_COIN_INFO = URL_UC_API_BASE + "/api/user/appoint/coin/info";
    public static String URL_USER_CONFIG = URL_UC_API_BASE + "/api/user/config?";
    public static String URL_USER_INFO = URL_UC_API_BASE + "/api/user/info";
    public static String URL_USER_INFOR = URL_UC_API_BASE + "/api/user/infor";
    public static String URL_USER_SETTING = URL_UC_API_BASE + "/api/user/setting?";
    public static String URL_USER_SIGN = URL_UC_API_BASE + "/api/user/sign";
    public static String URL_USE_PROTOCOL = URL_BASE_H5 + "/api/use/protocol";
    public static String URL_UUID_YUNBA = URL_BASE_PHP + "/api/uuid/yunba";
    public static String URL_VERSION = URL_BASE_PHP + "/api/version";
    public static String URL_VIDEO_REC_BOOK_LIST = URL_BASE_PHP + "/api/video/rec/book/list?";
    public static String URL_VIP_PAGE = URL_BASE_H5 + "/api/vip/page";
    public static String URL_VOICE_ALBUM_INFO = URL_BASE_PHP + "/api/voice/album/info";
    public static String URL_VOICE_ASSET = URL_BASE_PHP + "/api/voice/asset";
    public static String URL_VOICE_ASSET_LIST = URL_BASE_PHP + "/api/voice/asset/list?pk=client";
    public static String URL_VOICE_BATCH_FEE = URL_BASE_PHP + "/api/voice/batch/fee";
    public static String URL_VOICE_CHAPTER_LIST = URL_BASE_PHP + "/api/voice/chapter/list";
    public static String URL_VOICE_COVER = URL_BASE_PHP + "/api/voice/cover?bid=";
    public static String URL_VOICE_READ_EBK3 = URL_BASE_PHP + "/api/voice/read/ebk3";
    public static String URL_WEIXIN_SHARE = URL_SHARE_BASE + "/api/weixin/share?pk=client";
    public static String URL_WELFARE_DEFAULT = URL_BASE_H5 + "/api/welfare/default?pk=client";
    public static String URL_WITHDRAWAL_POPUP_INIT = URL_BASE_PHP + "/api/withdrawal/popup/init";
    public static String USER_RETAIN = URL_BASE_PHP + "/api/user/retain?";
    public static String USER_RETAIN_REPORT = URL_BASE_PHP + "/api/user/retain/report?";
    public static String VIDEO_STATUS = URL_BASE_PHP + "/api/video/status?";
    public static String VIDEO_WITHDRAWAL = URL_BASE_PHP + "/api/video/withdrawal?";
    public static String WELFARE_CLIENT_TASK_AD_REWARD = URL_BASE_PHP + "/api/welfare/client/task/ad/reward";
    public static String WELFARE_CLIENT_TASK_AD_REWARD_STATUS = URL_BASE_PHP + "/api/welfare/client/task/ad/reward/status";

    /**
     * Examples: "/api/version" gives "?", "/api/barcode/url?pk=client" gives "&", and
     * "/api/book/info?" gives "". A url ending in "=" counts as having a query, so it gets "&".
     * The url must not be null.
     */
    private static String separator(String url) {
        if (url.endsWith("?") || url.endsWith("&")) {
            return "";
        }
        return url.contains("?") ? "&" : "?";
    }

    /** The url with the device and channel parameters, without the user's sign-in parameters. */
    public static String appendURLParamNoSign(String url) {
        // A null or empty url comes back as it was, and so does any url when the device string is
        // empty.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String common = DeviceInfor.getURL(APP.getAppContext());
        if (TextUtils.isEmpty(common)) {
            return url;
        }
        return url + separator(url) + common;
    }

    /** The url with the device parameters and the signed-in user's parameters (usr, rgt, keys). */
    public static String appendURLParam(String url) {
        // User parameters are added only to a non-empty url. They are added even when the device
        // parameters were empty.
        String result = appendURLParamNoSign(url);
        if (TextUtils.isEmpty(result)) {
            return result;
        }
        return appendUserParams(result);
    }

    /** As appendURLParam, with the anti-fraud box id (p35) when one is ready. */
    public static String appendURLParamAndBoxID(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // The device string with the box id takes the place of the plain one. User parameters
        // follow whether or not it was empty.
        String common = DeviceInfor.getURLAndBoxId(APP.getAppContext());
        String result = TextUtils.isEmpty(common) ? url : url + separator(url) + common;
        return appendUserParams(result);
    }

    private static String appendUserParams(String url) {
        String user = null;
        // If the account cannot give its parameters, the failure is logged and the url goes out
        // without them.
        try {
            user = Account.getInstance().getUrlParams();
        } catch (Throwable e) {
            LOG.e(e);
        }
        if (TextUtils.isEmpty(user)) {
            return url;
        }
        // A leading "&" is dropped so that separator alone chooses the joiner, avoiding "?&" or
        // "&&". Example: "/api/theme?x=1" with "&usr=a" gives "/api/theme?x=1&usr=a".
        if (user.startsWith("&")) {
            user = user.substring(1);
        }
        return url + separator(url) + user;
    }

    /** The url with every parameter of the map appended, values encoded. */
    public static String urlAppendParam(String url, Map<String, String> params) {
        // A null url, or a null or empty map, returns the url unchanged.
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Entries with an empty key are skipped. A null value gives "key=" with nothing after
            // it. Keys go in as they are; only values are encoded.
            if (TextUtils.isEmpty(e.getKey())) {
                continue;
            }
            // The joiner is worked out again on the growing string. The first parameter gets "?"
            // (or nothing after a trailing "?") and later ones "&". Example: "/api/theme" with
            // a="x y", b="1" in that order gives "/api/theme?a=x%20y&b=1".
            sb.append(separator(sb.toString())).append(e.getKey()).append('=')
                    .append(e.getValue() == null ? "" : Uri.encode(e.getValue()));
        }
        return sb.toString();
    }

    /** The url with the parameter's value set to value, added when it is absent. */
    public static String replaceUrlParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        String v = value == null ? "" : value;
        // The key is quoted, so regex characters in it match literally. It must follow "?" or "&",
        // so "bid" does not match inside "xbid=". The old value runs up to the next "&" or "#",
        // which keeps a fragment. Only the first occurrence changes, and the new value is not
        // encoded.
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("([?&]" + java.util.regex.Pattern.quote(key) + "=)[^&#]*").matcher(url);
        if (m.find()) {
            // Built from substrings rather than a regex replacement, so "$" or "\" in the value is
            // taken literally. Example: "?bid=1&cid=2" with bid set to "9" gives "?bid=9&cid=2".
            return url.substring(0, m.start()) + m.group(1) + v + url.substring(m.end());
        }
        return url + separator(url) + key + "=" + v;
    }

    /** The url converted to the secure scheme. */
    public static String toConversion(String url) {
        if (url != null && url.startsWith("http://") && TextUtils.isEmpty(System.getProperty(SERVER_PROPERTY))) {
            return "https://" + url.substring("http://".length());
        }
        return url;
    }

    /** Whether the url points at one of the app's own servers. */
    public static boolean isIreaderHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host;
        try {
            // A url without a scheme, such as "api.example/x", parses with a null host and gives
            // false.
            host = Uri.parse(url).getHost();
        } catch (Throwable e) {
            return false;
        }
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Only hosts are compared, ignoring case, scheme and port. The list leaves
        // URL_BASE_ZY_SENSORS_LOG out, so that host matches only when another base shares it, as
        // it does while the server property is set.
        String[] bases = {URL_BASE_PHP, URL_BASE_CPS, URL_BASE_CLOUD, URL_BASE_R, URL_BASE_H5, URL_BASE_H5_THIRD,
                URL_BASE_WELFARE, URL_UC_BASE, URL_UC_API_BASE, URL_UC_HTTPS_BASE, URL_SHARE_BASE};
        for (String base : bases) {
            if (base != null && host.equalsIgnoreCase(Uri.parse(base).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whatever URL_VERSION holds at the time of the call.
     */
    public static String getUpdateURl() {
        return URL_VERSION;
    }

    public static String getShareAPkUrl() {
        return URL_SHARE_BASE + "/api/share/apk";
    }

    /**
     * The ids go in unencoded, and a null id gives the text "null". Example: ids 12 and 3 give the
     * share base + "/api/share/book?bid=12&cid=3".
     */
    public static String getShareBookUrl(String bookId, String chapterId) {
        return URL_SHARE_BASE + "/api/share/book?bid=" + bookId + "&cid=" + chapterId;
    }

    public static String getShareBookUrl(int bookId, int chapterId) {
        return getShareBookUrl(String.valueOf(bookId), String.valueOf(chapterId));
    }

    public static String getOpenBookEncUrl(String enc) {
        // The value is encoded, and null is sent as an empty value.
        return URL_BASE_PHP + "/api/book/open?enc=" + Uri.encode(enc == null ? "" : enc);
    }

    public static String getBookQuitRecommendURL(String bookId) {
        // The book id goes in unencoded. Device and user parameters then follow after "&".
        return appendURLParam(URL_BASE_PHP + "/api/book/quit/recommend?bid=" + bookId);
    }

    /** The shelf banner request for the sorted parameters, banner type and count. */
    public static String getShelfBannerUrl(String sortedParams, int type, int count) {
        // The sorted parameters come right after "?", and null gives "?&type=". Example: ("a=1",
        // 2, 10) gives "/api/shelf/banner?a=1&type=2&count=10". No device or user parameters are
        // added here.
        return URL_BASE_PHP + "/api/shelf/banner?" + (sortedParams == null ? "" : sortedParams)
                + "&type=" + type + "&count=" + count;
    }
}
