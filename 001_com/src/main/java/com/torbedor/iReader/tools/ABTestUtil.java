/*
 * Holds A/B experiment results in an in-memory map from experiment key to result string.
 * fetchAbGroups fills that map from a response JSON saved in SPHelper, from VIP prefs and from a
 * POST to the user AB group URL, depending on the FetcherModel mode. Most public getters compare
 * one key's result with group strings such as bt1, bt2, new or old. Several keys are chosen by
 * AppDebugSettings.envMode. Until something has filled the map, every lookup returns null and the
 * group checks return false. A separate temp map records a group per event key.
 */
package com.torbedor.iReader.tools;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppDebugSettings;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.plugin.PluginRely;

import app.gold.ContinueReadCoinManager;
import app.newuser.NewUserDialogHelper;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABTestUtil {

    /**
     * Picks one of two ids by envMode (mode 3 or not); the non-3 id is the same string as
     * AB_KEY_I. It is sent in the request and read by isActiveKeyBt1.
     */
    public static final String ACTIVE_AB_KEY = AppDebugSettings.envMode == 3
            ? "f_EB4CBC18AE63425FB0B38473D082F5DE" : "f_6938A9B419C64F8AB128A32E8922CEB2";

    private static final String TAG = "ABTestUtil";

    /**
     * Set true by the request listener on events 0 and 5 and never cleared here; reading prefs
     * alone does not set it.
     */
    private static boolean abFetched;

    /**
     * Opaque experiment ids; fetchAbGroups sends a subset of them in the ab_keys parameter, and
     * results come back under the same strings, so changing an id here stops it matching its
     * stored result.
     */
    public static final String AB_KEY_E = "f_39C86E6049C84BD4B8B7E62CE9F4BB9C";
    public static final String AB_KEY_F = "f_43915FE5ADF04742A826C9EE277A7577";
    public static final String AB_KEY_G = "f_429CE365742A4C97B151B79DE0708F3D";
    public static final String AB_KEY_H = "f_BDB8CDC37901418B837396437542800C";
    public static final String AB_KEY_I = "f_6938A9B419C64F8AB128A32E8922CEB2";
    public static final String AB_KEY_K = "f_2F2562BDA98642909ED7E52300F6B086";
    public static final String AB_KEY_L = "f_9E4106A98B0A404693D34A207DDD3FDE";
    public static final String AB_KEY_M = "f_DF26B0665F6F43E4AACC3B569F89ED0E";
    public static final String AB_KEY_N = "f_2CAE3BDE8CCE400585323058870CE00F";
    public static final String AB_KEY_O = "f_E6FB454E426E463E94F4827D27F7CEDD";
    public static final String AB_KEY_P = "f_5CDB926295D64B899B3AF8914DED9F1E";
    public static final String AB_KEY_Q = "f_6628E125FE4C41509BEE3286A5C8D482";
    public static final String AB_KEY_R = "f_E03759EFA1E54F438296BF61F3640AC0";
    public static final String AB_KEY_S = "f_CCF65C7B969A4CC79E0B8B966275643B";
    public static final String AB_KEY_T = "f_DC489C984C6441288DF1544F522D61DD";
    public static final String AB_KEY_U = "f_4D23B54534BC4693B4CCEF1CAB85314C";

    /**
     * Result strings compared by the getters; a missing result matches none of them.
     */
    public static final String VALUE_NEW = "new";
    public static final String VALUE_OLD = "old";
    public static final String GROUP_BT1 = "bt1";
    public static final String GROUP_BT0 = "bt0";
    public static final String VALUE_NEW1 = "new1";
    public static final String VALUE_NEW2 = "new2";
    public static final String VALUE_NEW3 = "new3";

    /**
     * Feature-named keys; parseUserGroupJson stores each top-level body field under its own name,
     * so these look up results by that same string.
     */
    public static final String WITHDRAW_PROCESS = "withdrawProcess";
    public static final String TF_READ_QUIT = "tfReadQuit";
    public static final String NO_READ_NOTICE_BAR = "noReadNoticeBar";
    public static final String READ_GOLD_STYLE = "readGoldStyle";
    public static final String BOOK_END = "bookEnd";
    public static final String EMOJI_INTERACTION = "emojiInteraction";
    public static final String ONLINE_GROUP = "online_group";
    public static final String BROWSE_TASK = "browseTask";
    public static final String NON_GROUP = "non_group";
    public static final String READ_TOP_STYLE = "readTopStyle";
    public static final String COMPONENT = "component";
    public static final String CONTINUE_READING = "continueReading";
    public static final String NEWSTYLE_GROUP = "newstyle_group";
    public static final String QUIT_APP_ALERT = "quitAppAlert";
    public static final String BOOKSHELF_RECOMMEND = "bookshelfRecommend";
    public static final String VIP_ENTRANCE = "vipEntrance";
    public static final String VIP_WEBVIEW = "vipWebview";
    public static final String CONTINUE_READ_BUTTON = "continueReadButton";
    public static final String AB_KEY_QQ = "f_09675FDD5D5B493DB6B8DA3A234C6FE1";

    private static final String CONTINUE_READING_3_STYLE = "continueReading3Style";

    public static final String AB_KEY_S2 = "f_36A8D71C988A41E5B21FEB60F09DA24F";
    @Deprecated
    public static final String AB_KEY_T2 = "f_CA1500855E7F41E0B263648F865829D3";
    public static final String AB_KEY_U2 = "f_9FCAAE6EE5DA47F78947CBF61AA9CB15";
    public static final String AB_KEY_V = "f_2CC432BFC28646A4BACB3D288142E932";
    public static final String AB_KEY_W = "f_CAE0408DED414DD483E7CB3615BDB89F";
    public static final String AB_KEY_X = "f_1F359588CA1E458F913EB8768914F402";
    public static final String AB_KEY_Y = "f_1D8DCACCD0BD49D986F946C13CB80CB6";
    public static final String AB_KEY_Z = "f_B32822D211AE4309B86811D86014EAB3";

    /**
     * Experiment key to result. ConcurrentHashMap rejects null keys and values, and putAbResult
     * skips null and empty keys. Later puts overwrite earlier ones, so a network result replaces
     * one loaded from prefs.
     */
    private static ConcurrentHashMap<String, String> abResultCache = new ConcurrentHashMap<>();
    /**
     * Event key to reported group, written only through putGroupEventMap; fetchAbGroups never
     * touches it.
     */
    private static ConcurrentHashMap<String, String> tempCache = new ConcurrentHashMap<>();

    private static void clearTempCache() {
        if (tempCache != null) tempCache.clear();
    }

    /**
     * 写入 tempCache，已有相同值时不覆盖
     */
    private static void putTempResult(String key, String value) {
        if (TextUtils.isEmpty(key)) return;
        if (tempCache == null) {
            tempCache = new ConcurrentHashMap<>();
        }
        if (!tempCache.contains(key)) {
            tempCache.put(key, value);
        }
    }

    /**
     * Overwrites any previous result for the key; an empty value is stored as is and reads as no
     * result in the isEmpty checks.
     */
    public static void putAbResult(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (abResultCache == null) {
            abResultCache = new ConcurrentHashMap<>();
        }
        abResultCache.put(key, value);
    }

    /**
     * Null when nothing was recorded for the key.
     */
    public static String getTempResult(String key) {
        return tempCache != null ? tempCache.get(key) : null;
    }

    /*
     * Experiments read by the reader, the shelf and the TTS player. Their keys are named after
     * the feature; without a result (no AB answer yet) the feature stays off.
     */
    public static final String CONTINUE_READ_TASK = CONTINUE_READING;
    public static final String LISTEN_READ = "listenRead";
    public static final String READ_TASK = "readTask";
    public static final String PAGE_PATCH_AD = "pagePatchAd";
    public static final String CHAPTER_END_GOLD = "chapterEndGold";
    public static final String READ_TIME_TASK_CHAPTER_END = "readTimeTaskChapterEnd";
    public static final String CHAPTER_END_CENTER_AD = "chapterEndCenterAd";
    public static final String READ_OPTIMIZE = "readOptimize";
    public static final String READ_INIT_MAKE_FIRST = "readInitMakeFirst";

    /**
     * Exact, case-sensitive match on bt1; null or any other value gives false.
     */
    private static boolean isBt1(String key) {
        return GROUP_BT1.equals(getAbResult(key));
    }

    /** The raw result of an experiment, or null. */
    public static String getTestValue(String key) {
        return getAbResult(key);
    }

    /** Whether the experiment has a result outside the control group (bt0 / old). */
    public static boolean isHit(String key) {
        String ab = getAbResult(key);
        // Example: bt2 or new gives true; null, empty, bt0 or old gives false.
        return !TextUtils.isEmpty(ab) && !GROUP_BT0.equals(ab) && !VALUE_OLD.equals(ab);
    }

    /** Continue-reading task on the shelf and the read page, group bt1. */
    public static boolean isContinueReadBt1() {
        return isBt1(CONTINUE_READ_TASK);
    }

    /** The new shelf layout is the one with the task status bar. */
    public static boolean isNewLayoutEnabled() {
        return isTaskStatusEnabled();
    }

    public static boolean isFeatureREnabled() {
        return true;
    }

    /** Listening while reading starts by itself when a book opens. */
    public static boolean J() {
        return isBt1(LISTEN_READ);
    }

    public static boolean isReadTaskEnabled() {
        return isBt1(READ_TASK);
    }

    /** The new exit of the read task is the "tfReadQuit" experiment's new group. */
    public static boolean isNewReadTaskExit() {
        return isTfReadQuitNew();
    }

    /** The new gold style of the read page is the "readGoldStyle" experiment's bt1. */
    public static boolean isNewGoldStyle() {
        return isReadGoldBt1();
    }

    public static boolean isPagePatchAdEnabled() {
        return isBt1(PAGE_PATCH_AD);
    }

    public static boolean isChapterEndGoldEnabled() {
        return isBt1(CHAPTER_END_GOLD);
    }

    public static boolean isReadTimeTaskChapterEndOpen() {
        return isBt1(READ_TIME_TASK_CHAPTER_END);
    }

    public static boolean isChapterEndCenterAdOpen() {
        return isBt1(CHAPTER_END_CENTER_AD);
    }

    public static boolean isReadOptimizeOpen() {
        return isBt1(READ_OPTIMIZE);
    }

    public static boolean isReadInitMakeFirst() {
        return isBt1(READ_INIT_MAKE_FIRST);
    }

    /** Records the experiment group reported with an event key (kept in the temp cache). */
    public static void putGroupEventMap(String key, String value) {
        putTempResult(key, value);
    }

    /** The experiment group recorded for an event key, or null. */
    public static String getGroupEventKey(String key) {
        return getTempResult(key);
    }

    /** Whether the task status bar on top of the read page is shown (experiment P/Q, bt1). */
    public static boolean isTaskStatusEnabled() {
        String ab = getAbResult(AppDebugSettings.envMode == 3 ? AB_KEY_P : AB_KEY_Q);
        return GROUP_BT1.equals(ab);
    }

    /**
     * Null until a fetch or putAbResult has stored the key; every lookup in this class goes
     * through here.
     */
    public static String getAbResult(String key) {
        return abResultCache != null ? abResultCache.get(key) : null;
    }

    /**
     * ONLY_CACHE reads the saved JSON and the VIP prefs and stops. FIRST_CACHE_THEN_NET does the
     * same and then posts the request. ONLY_NET skips the prefs and only posts. The call returns
     * before the network answer arrives, which is handled in the listener.
     */
    public static void fetchAbGroups(@FetcherModel int model) {
        if (model != FetcherModel.ONLY_NET) {
            // This local holds the saved response JSON, not the map field it shadows; it is parsed
            // with needCacheInSp false, so the prefs are not rewritten with their own content.
            String abResultCache = SPHelper.getInstance().getString("sp_key_user_group",
                    null);
            parseUserGroupJson(abResultCache, false);
            // VIP results are put after the JSON, so they override JSON fields of the same name.
            loadVipAbResultsFromPrefs();
        }
        // ONLY_CACHE stops here; the other two modes continue to the network request.
        if (model == FetcherModel.ONLY_CACHE) {
            return;
        }
        String url = URL.URL_GET_USER_ABGROUP;
        url = PluginRely.appendURLParam(url);
        try {
            StringBuilder sb = new StringBuilder();
            // Comma-separated ids sent as ab_keys. The env-dependent helpers add P, R, T and M in
            // envMode 3, and Q, S, U and L otherwise, so the same getters read the matching keys
            // later.
            sb.append("f_C145F56E73EA47C0B8DF1617BCA099C6").append(",")
                    .append(AB_KEY_S2).append(",").append(AB_KEY_V).append(",").append(AB_KEY_X)
                    .append(",")
                    .append(AB_KEY_QQ)
                    .append(",").append(AB_KEY_Y).append(",").append(AB_KEY_U2).append(",")
                    .append(AB_KEY_Z)
                    .append(",")
                    .append(AB_KEY_E).append(",").append(AB_KEY_F).append(",").append(AB_KEY_G).append(",")
                    .append(AB_KEY_W)
                    .append(",")
                    .append(ACTIVE_AB_KEY)
                    .append(",").append(AB_KEY_K).append(",")
                    .append(AB_KEY_N).append(",").append(AB_KEY_O).append(",")
                    .append(getExperimentKey())
                    .append(",")
                    .append(getGroupKeyOne())
                    .append(",").append(getReadTopStyleKey())
                    .append(",").append(getBrowseTaskKey());
            // Event 5 carries the response, which is parsed and saved to prefs; event 0 only marks
            // the fetch done. Both events re-run BookSHUtil.initAbTestConfig so it sees the
            // current results.
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int plugInID, Object obj, Object... param) {
                    switch (plugInID) {
                        case 0:
                            BookSHUtil.initAbTestConfig();
                            abFetched = true;
                            break;
                        case 5:
                            // The response object is turned into a string and parsed with
                            // needCacheInSp true, so only network data is written to prefs.
                            parseUserGroupJson(obj.toString(), true);
                            BookSHUtil.initAbTestConfig();
                            abFetched = true;
                            break;
                    }
                    // Runs on every event, including ones other than 0 and 5.
                    NewUserDialogHelper.getInstance().requestNewUserTask();
                }
            }, null, "ab_keys=" + sb);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * R in envMode 3, else S; sent in the request and read by isDefaultGroupBt1.
     */
    private static String getGroupKeyOne() {
        return AppDebugSettings.envMode == 3 ? AB_KEY_R : AB_KEY_S;
    }

    /**
     * The same key choice as isTaskStatusEnabled: P in envMode 3, else Q.
     */
    private static String getExperimentKey() {
        return AppDebugSettings.envMode == 3 ? AB_KEY_P : AB_KEY_Q;
    }

    public static boolean isDefaultGroupBt1() {
        String default_opearation = getAbResult(getGroupKeyOne());
        return GROUP_BT1.equals(default_opearation);
    }

    /**
     * Tests for bt2 exactly, unlike most checks here, which test bt1.
     */
    public static boolean isKeyFBt2() {
        String keyF = getAbResult(AB_KEY_F);
        return "bt2".equals(keyF);
    }

    /**
     * Needs both bt1 and coins left; for example, bt1 with 0 remaining coins gives false.
     */
    public static boolean isKeyEBt1() {
        String ab = ABTestUtil.getAbResult(AB_KEY_E);
        return GROUP_BT1.equals(ab) && ContinueReadCoinManager.getReadRemainCoin() > 0;
    }

    public static boolean isKeyXTest1() {
        return "test1".equals(ABTestUtil.getAbResult(AB_KEY_X)) ? true : false;
    }

    public static boolean isKeyZBt1() {
        return GROUP_BT1.equals(ABTestUtil.getAbResult(AB_KEY_Z));
    }

    public static boolean isNotNewstyleOrNonGroup() {
        return !NEWSTYLE_GROUP.equalsIgnoreCase(getNewstyleGroup())
                && !NON_GROUP.equalsIgnoreCase(getNewstyleGroup());
    }

    public static boolean isOutsideNewstyleGroups() {
        String group = getNewstyleGroup();
        return !NEWSTYLE_GROUP.equalsIgnoreCase(group)
                && !NON_GROUP.equalsIgnoreCase(group);
    }

    public static boolean isActiveKeyBt1() {
        return GROUP_BT1.equals(getAbResult(ACTIVE_AB_KEY));
    }

    /**
     * Accepts bt1 or bt2; isExperimentBt1 and isExperimentBt2 test the same key for one group
     * each.
     */
    public static boolean isExperimentBt1OrBt2() {
        String ab = getAbResult(getExperimentKey());
        return GROUP_BT1.equals(ab) || "bt2".equals(ab);
    }

    public static boolean isExperimentBt2() {
        return "bt2".equals(getAbResult(getExperimentKey()));
    }

    public static boolean isExperimentBt1() {
        return GROUP_BT1.equals(getAbResult(getExperimentKey()));
    }

    public static boolean isEmojiInteractionNew() {
        return VALUE_NEW.equals(getAbResult(EMOJI_INTERACTION));
    }

    /**
     * Matches the literal string true stored under ixdaTraShow (SHORT_PLAY_SHOW, declared further
     * down).
     */
    public static boolean isIxdaTraShow() {
        return "true".equals(getAbResult(SHORT_PLAY_SHOW));
    }

    /**
     * A missing or empty result reads as old, so callers always get a non-empty string.
     */
    public static String getBookshelfRecommend() {
        String result = getAbResult(BOOKSHELF_RECOMMEND);
        return TextUtils.isEmpty(result) ? VALUE_OLD : result;
    }

    public static boolean isKeyVBt1() {
        return GROUP_BT1.equals(ABTestUtil.getAbResult(AB_KEY_V));
    }

    /**
     * Evaluates as empty OR (not exp-1 AND not exp-3): null, exp-2 or bt1 give true, while exp-1
     * and exp-3 give false.
     */
    public static boolean isKeyKNotExp() {
        String result = getAbResult(AB_KEY_K);
        return TextUtils.isEmpty(result) || !TextUtils.equals(result, "exp-1") && !TextUtils.equals(
                result, "exp-3");
    }

    public static boolean isReadGoldBt1() {
        return GROUP_BT1.equals(ABTestUtil.getAbResult(ABTestUtil.AB_KEY_U2));
    }

    public static final String VIP_EXPIRE = "vipExpire";
    public static final String VIP_PAGE = "vipPage";
    public static final String SEVEN_DAYS_AD = "sevenDaysAd";
    public static final String SHORT_PLAY_SHOW = "ixdaTraShow";

    /**
     * Invalid JSON or a non-zero code returns without touching the map or the prefs and without
     * posting the message or refreshing. Otherwise, every body field becomes a result, then the
     * message and refresh follow.
     */
    private static void parseUserGroupJson(String json, boolean needCacheInSp) {
        if (TextUtils.isEmpty(json)) return;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        // optInt gives 0 when code is absent, so a body without a code field is treated as
        // success.
        int code = jsonObject.optInt("code");
        if (code != 0) {
            return;
        }
        if (needCacheInSp) {//只有网络数据，才去缓存
            SPHelper.getInstance().setString("sp_key_user_group", json);
        }
        JSONObject msgJson = jsonObject.optJSONObject("body");
        if (null != msgJson) {
            Iterator<String> iterator = msgJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // ab_results is an array of objects with key and result fields, each stored under
                // its own key; any other body field is stored under its field name below.
                if("ab_results".equals(key)){
                    JSONArray array = msgJson.optJSONArray(key);
                    if(array != null){
                        int length = array.length();
                        for(int index = 0;index < length;index ++){
                            JSONObject object = array.optJSONObject(index);
                            String abKey = object.optString("key");
                            String abValue = object.optString("result");
                            putAbResult(abKey, abValue);
                        }
                    }
                }else {
                    // Non-array body fields are stored as strings, with defaultAbValue supplying
                    // the fallback optString uses when it yields no value.
                    String value = msgJson.optString(key, defaultAbValue(key));
                    putAbResult(key, value);
                }
            }
        }
        // Reached only after valid JSON with code 0, for both cached and network input, so both
        // paths post the same message and refresh the same UI.
        APP.sendEmptyMessage(210005);
        ColdReadIxdaTraMgr.INSTANCE.refreshIxdaTraOnUi();
    }

    /**
     * Each pref defaults to empty, so a missing pref stores an empty result, which the bt1 checks
     * treat as outside the group.
     */
    public static void loadVipAbResultsFromPrefs() {
        putAbResult(VIP_ENTRANCE, SPHelper.getInstance().getString("sp_key_user_group_vip_entrance", ""));
        putAbResult(AB_KEY_QQ, SPHelper.getInstance().getString("sp_key_user_group_vip_entrance_tts", ""));
        putAbResult(VIP_EXPIRE, SPHelper.getInstance().getString("sp_key_user_group_vip_expire", ""));
        putAbResult(VIP_PAGE, SPHelper.getInstance().getString("sp_key_user_group_vip_page", ""));
    }

    /**
     * Gives old for tfReadQuit and withdrawProcess and an empty string for every other key; it is
     * used only as the parse fallback.
     */
    private static String defaultAbValue(String key) {
        String value;
        switch (key) {
            case TF_READ_QUIT:
            case WITHDRAW_PROCESS:
                value = VALUE_OLD;
                break;
            default:
                value = "";
        }
        return value;
    }

    /**
     * 获取AB分组的方式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FetcherModel {
        /**
         * 不请求网络，直接拿sp中的缓存的用户分组
         */
        int ONLY_CACHE = 0;
        /**
         * 只请求网络
         */
        int ONLY_NET = 1;

        /**
         * 优先拿用户分组，然后请求网络，并缓存至sp
         */
        int FIRST_CACHE_THEN_NET = 2;
    }

    public static boolean isComponentEnabled() {
        //没有AB结果，不显示小组件
        String component = getAbResult(COMPONENT);
        if (TextUtils.isEmpty(component)) {
            // Logging runs only in debuggable builds; the result does not depend on it.
            if (PluginRely.isDebuggable()) {
                LOG.D("widget_read_abTest", "AB配置为空，默认不显示");
            }
            return false;
        }
        //AB配置为bt1显示小组件
        if (PluginRely.isDebuggable()) {
            LOG.D("widget_read_abTest", "AB配置为：" + component + "-->显示小组件：" + component.equals(GROUP_BT1));
        }
        return component.equals(ABTestUtil.GROUP_BT1);
    }

    /**
     * Accepts bt1 or bt2 on M in envMode 3, else L; the same key is added to the request.
     */
    public static boolean isBrowseTaskEnabled() {
        String ab = getAbResult(getBrowseTaskKey());

        return GROUP_BT1.equals(ab) || "bt2".equals(ab);
    }

    private static String getBrowseTaskKey() {
        return AppDebugSettings.envMode == 3 ? AB_KEY_M : AB_KEY_L;
    }

    /**
     * 阅读页顶部样式对应的AB key
     */
    public static String getReadTopStyleKey() {
        return AppDebugSettings.envMode == 3 ? AB_KEY_T : AB_KEY_U;
    }

    /**
     * Reads G in envMode 3, else H.
     */
    public static boolean isReadStyleBt1() {
        String ab = ABTestUtil.getAbResult(AppDebugSettings.envMode == 3
                ? AB_KEY_G : AB_KEY_H);
        return GROUP_BT1.equals(ab);
    }

    public static boolean isNewstyleGroupEnabled() {
        return NEWSTYLE_GROUP.equalsIgnoreCase(getNewstyleGroup());
    }

    private static String getNewstyleGroup() {
        return NEWSTYLE_GROUP;
    }

    public static boolean isVipWebviewBt1() {
        String ab = ABTestUtil.getAbResult(VIP_WEBVIEW);
        return GROUP_BT1.equals(ab);
    }

    /**
     * The read top style result is compared as a digit string; the four isTopStyle checks each
     * match one of 1 to 4, and a missing result matches none.
     */
    public static boolean isTopStyleOne() {
        return "1".equals(ABTestUtil.getAbResult(getReadTopStyleKey()));
    }

    public static boolean isTopStyleThree() {
        return "3".equals(ABTestUtil.getAbResult(getReadTopStyleKey()));
    }

    public static boolean isTopStyleFour() {
        return "4".equals(ABTestUtil.getAbResult(getReadTopStyleKey()));
    }

    public static boolean isTopStyleTwo() {
        return "2".equals(ABTestUtil.getAbResult(getReadTopStyleKey()));
    }

    public static boolean isFeatureNDisabled() {
        return false;

    }

    public static boolean isFeatureCEnabled() {
        return true;
    }

    public static boolean isFeatureQEnabled() {
        return true;
    }

    public static boolean isFeaturePDisabled() {
        return false;
    }

    public static boolean isFeatureFEnabled() {
        return true;
    }

    public static boolean isFeatureGEnabled() {
        return true;
    }

    public static boolean isFeatureOEnabled() {
        return true;
    }

    /**
     * Only exact new counts; the parse default old and an empty value both give false.
     */
    public static boolean isTfReadQuitNew() {
        String value = getAbResult(ABTestUtil.TF_READ_QUIT);
        if (TextUtils.isEmpty(value)) return false;
        return value.equals(VALUE_NEW);
    }

    /**
     * Same rule as isTfReadQuitNew, applied to withdrawProcess.
     */
    public static boolean isWithdrawProcessNew() {
        String value = getAbResult(ABTestUtil.WITHDRAW_PROCESS);
        if (TextUtils.isEmpty(value)) return false;
        return value.equals(VALUE_NEW);
    }

    /**
     * True once the request listener has seen event 0 or 5; loading from prefs alone leaves it
     * false.
     */
    public static boolean isAbFetched() {
        return abFetched;
    }

    /**
     * 首次调用时记录当前时间；之后距记录时间满3天返回true
     */
    public static boolean isContinueReadTimeExpired() {
        // A stored 0 means no start time yet: the first call stores the current server or phone
        // time and returns false, and later calls return true once DATE.getOffsetDay reports 3 or
        // more days.
        long time = SPHelper.getInstance().getLong("SP_KEY_CONTINUE_READ_TIME", 0);
        long currentDateTime = Util.getServerTimeOrPhoneTime();

        int day = DATE.getOffsetDay(currentDateTime, time);
        if (time > 0) {
            return day >= 3;
        } else {
            SPHelper.getInstance().setLong("SP_KEY_CONTINUE_READ_TIME", currentDateTime);
            return false;
        }
    }

    /**
     * test4 matches every argument; otherwise the match is exact, so a stored test2 matches only
     * test2, and a missing result matches nothing. match must not be null.
     */
    public static boolean isContinueReadButtonMatch(String match) {
        String value = getAbResult(CONTINUE_READ_BUTTON);
        if ("test4".equals(value)) {
            return true;
        }
        return match.equals(value);
    }

    /**
     * Case-insensitive on key QQ: BT3 passes both this check and isTtsGroupBt2OrBt3, while bt1
     * passes only this one.
     */
    public static boolean isTtsGroupBt1OrBt3() {
        String ttsAb = getTtsGroup();
        return GROUP_BT1.equalsIgnoreCase(ttsAb)
                || "bt3".equalsIgnoreCase(ttsAb);
    }

    private static String getTtsGroup() {
        return getAbResult(AB_KEY_QQ);
    }

    public static boolean isTtsGroupBt2OrBt3() {
        String ttsAb = getTtsGroup();
        return "bt2".equalsIgnoreCase(ttsAb)
                || "bt3".equalsIgnoreCase(ttsAb);
    }

    /** The page patch ad strategy: on while the page patch ad test is on (bt1). */
    public static class Strategy {

        public static boolean isEnabled() {
            return isPagePatchAdEnabled();
        }
    }

    public static class RushUpdate {

        public static final String RUSH_UPDATING = "rushUpdating";
        public static final String NEW_1 = "new-1";
        public static final String NEW_2 = "new-2";

        public static boolean isRushUpdatingEnabled() {
            ABTestUtil.getAbResult(RUSH_UPDATING);
            return false;
        }

        public static boolean isRushUpdateAlwaysOn() {
            return true;
        }
    }
}
