/*
 * Manages the app's launcher dynamic shortcuts, which need Android 7.1 (API 25, N_MR1). Each
 * method that calls ShortcutManager or reads ShortcutInfo checks the version first; on older
 * versions it returns false or null, or logs in debuggable builds. Every shortcut opens
 * WelcomeActivity with ACTION_VIEW and a deep-link Uri. The Uri path names the action and the
 * query carries values such as shortcutLabel, bookid or url. setDefaultShortcuts registers the
 * fixed ids that are missing. updateRecommendShortcut and updateWelfareShortcut rewrite the label
 * and intent of an existing id, and fetchDesktopMenu feeds the welfare shortcut from a server
 * response.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桌面快捷操作辅助类
 */
public class ShortcutHelper {
    public final static String LOG_TAG = "dj_shortcut";
    /**
     * Stable ids are what the platform matches on: adding or updating with an id that already
     * exists replaces that shortcut instead of creating a second one.
     */
    public static final String ID_CLEAR_CACHE = "shortcut_id_1";
    public static final String ID_WELFARE = "shortcut_id_2";
    public static final String ID_RECOMMEND = "shortcut_id_3";
    public static final String ID_REMOVE_COMPONENT = "shortcut_id_4";
    /**
     * Default labels. Each is used both as the visible short and long label and as the
     * shortcutLabel query value in the intent.
     */
    public static final String LABEL_LOW_MEMORY = "手机内存不足";
    public static final String LABEL_WELFARE = "阅读领礼包";
    public static final String LABEL_RECOMMEND = "最热内容推荐";
    public static final String LABEL_REMOVE_COMPONENT = "移除桌面组件";

    /**
     * 把shortcut添加到动态快捷方式列表中
     */
    public static void addShortcuts(List<ShortcutInfo> shortcutInfoList){
        // addDynamicShortcuts also replaces any existing shortcut with the same id, so callers
        // that want to keep changed content must filter out ids already present. An empty list
        // adds nothing and only writes a debug log.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1){
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (shortcutManager !=null){
                if (!Util.isEmpty(shortcutInfoList)){
                    shortcutManager.addDynamicShortcuts(shortcutInfoList);
                }else {
                    if (PluginRely.isDebuggable()){
                        LOG.I(LOG_TAG,"shortcutInfoList是空");
                    }
                }
            }else {
                if (PluginRely.isDebuggable()){
                    LOG.I(LOG_TAG,"没有获取到ShortcutManager");
                }
            }
        }else {
            if (PluginRely.isDebuggable()){
                LOG.I(LOG_TAG,"本版本不支持，Android7.1及以上才支持！");
            }
        }
    }

    /**
     * 从服务端取数据
     */
    public static void fetchDesktopMenu(){
        // Requests the desktop menu config. Only a response with code 0 and a body object reaches
        // updateWelfareShortcut. A request error, null data, a non-zero code, a missing body or
        // JSON that fails to parse leaves the current shortcut unchanged.
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int eventId, Object data) {
                switch (eventId) {
                    case 0: // 请求出错
                        if (PluginRely.isDebuggable()) {
                            LOG.I(LOG_TAG, "http:EVENT_ON_ERROR");
                        }
                        break;
                    case 5: // 收到响应数据
                        if (data == null) {
                            if (PluginRely.isDebuggable()) {
                                LOG.I(LOG_TAG, "http:data是null");
                            }
                            return;
                        }
                        try {
                            JSONObject jsonRoot = new JSONObject((String) data);
                            int code = jsonRoot.optInt("code");
                            if (code == 0) {
                                JSONObject jsonBody = jsonRoot.optJSONObject("body");
                                if (jsonBody != null) {
                                    if (PluginRely.isDebuggable()) {
                                        LOG.I(LOG_TAG, "http:body：" + jsonBody.toString());
                                    }
                                    // fromJson returns null when the body has no withdrawConf
                                    // object, and updateWelfareShortcut then uses the default
                                    // label and url. So a successful response without that config
                                    // resets the welfare shortcut to its defaults.
                                    WelfareInfo info = WelfareInfo.fromJson(jsonBody);
                                    updateWelfareShortcut(info);
                                }else {
                                    if (PluginRely.isDebuggable()) {
                                        LOG.I(LOG_TAG, "http:body是null");
                                    }
                                }
                            }else {
                                if (PluginRely.isDebuggable()) {
                                    LOG.I(LOG_TAG, "http:code："+code);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (PluginRely.isDebuggable()) {
                                LOG.I(LOG_TAG, "http:data转换JSONObject异常");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The user name goes in under usr. The map is passed to BaseAccountHandler.signParams
        // before it is encoded, so the query string is built from the map as it stands after
        // signing. The result is then passed through URL.appendURLParamNoSign.
        Map<String, String> header = new HashMap<>();
        String name = PluginRely.getUserName();
        header.put("usr",name);
        BaseAccountHandler.signParams(header);
        String param = Util.getUrledParamStr(header);
        String url = URL.appendURLParamNoSign(URL.URL_DESKTOP_MENU+param);
        httpChannel.getUrlString(url);
    }

    /**
     * 创建移除桌面组件的快捷方式
     *
     * @return shortcutInfo
     */
    public static ShortcutInfo createRemoveComponentShortcut() {
        // Not one of the three fixed defaults. setDefaultShortcuts adds it only when
        // WidgetUtil.curHasAddWidget() returns true and the id is not already registered.
        String shortcutName = LABEL_REMOVE_COMPONENT;//短标签
        Intent intent = buildLabelIntent("remove_component",shortcutName);
        return buildShortcut(ID_REMOVE_COMPONENT,shortcutName,intent,R.drawable.shortcut_icon_remove_component);
    }
    /**
     *  创建快捷方式
     *
     * @param id 通过id对shortcut进行更新
     * @param shortLabel 短标签
     * @param intent 点击shortcut的意图
     * @param iconRes 图标资源
     * @return shortcutInfo
     */
    public static ShortcutInfo buildShortcut(String id,String shortLabel,Intent intent, int iconRes) {
        // Returns null below API 25, where ShortcutInfo does not exist. The same text is used for
        // the short and the long label, and the icon comes from a drawable resource of this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Context context = APP.getAppContext();
            return new ShortcutInfo.Builder(context,id)
                    .setShortLabel(shortLabel)
                    .setLongLabel(shortLabel)
                    .setIcon(Icon.createWithResource(context,iconRes))
                    .setIntent(intent)
                    .build();
        }
        return null;
    }

    /**
     * Wraps a single shortcutLabel parameter. For example, buildLabelIntent("welfare",
     * LABEL_WELFARE) gives a Uri with path /welfare and the query shortcutLabel=<encoded label>.
     */
    private static Intent buildLabelIntent(String host,String label){
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("shortcutLabel",label);
        return buildActionIntent(host,paramMap);
    }

    /**
     * 创建点击shortcut的意图
     *
     * @param host 用于区别不同功能的参数
     * @return Intent
     */
    private static Intent buildActionIntent(String host, Map<String,String> paramMap){
        // The explicit class makes the shortcut start WelcomeActivity directly, while the data Uri
        // carries the action name and its parameters.
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), WelcomeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = buildDeepLinkUri(host,paramMap);
        intent.setData(uri);
        return intent;
    }

    /**
     * The host argument becomes the first path segment, not the Uri authority, which is fixed.
     * Query parameters follow HashMap iteration order, so their order is unspecified, and
     * appendQueryParameter encodes each key and value.
     */
    private static Uri buildDeepLinkUri(String host,Map<String,String> paramMap) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("djireadertf");//指定Scheme
        builder.authority("com.dorvadex.ddRead");//指定Host
        builder.appendPath(host);//参数
        if (!Util.isEmpty(paramMap)){
            for (Map.Entry<String,String> entry : paramMap.entrySet()){
                builder.appendQueryParameter(entry.getKey(),entry.getValue());
            }
        }
        Uri uri = builder.build();
        return uri;
    }

    /**
     * 检测是否已存在指定id的动态快捷方式
     *
     * @return true ,已存在
     */
    public static boolean hasDynamicShortcut(String shortcutId) {
        // Below API 25 there are no dynamic shortcuts, so the result is false. Otherwise only
        // dynamic shortcuts are checked, not pinned or manifest ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        } else {
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                return false;
            }else {
                List<ShortcutInfo> shortcutInfos = shortcutManager.getDynamicShortcuts();
                return containsShortcutId(shortcutInfos, shortcutId);
            }
        }
    }

    /**
     * 查看shortcutInfoList中是否包含id的shortcutInfo
     *
     * @param shortcutInfoList 要查找的列表
     * @param shortcutId 要查找的id
     * @return true包含，false不包含
     */
    public static boolean containsShortcutId(List<ShortcutInfo> shortcutInfoList, String shortcutId) {
        // Skips null entries and compares ids with TextUtils.equals, which handles null. Returns
        // false below API 25, for an empty list, or when no id matches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
            return false;
        }else {
            if (Util.isEmpty(shortcutInfoList)){
                return false;
            }
            for (ShortcutInfo info : shortcutInfoList){
                if (info == null){
                    continue;
                }
                if (TextUtils.equals(shortcutId,info.getId())){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes every dynamic shortcut, including the defaults and any updated book or welfare
     * entry. Copies the user has pinned are not removed by this call.
     */
    public static void removeAllShortcuts(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (PluginRely.isDebuggable()){
                LOG.I(LOG_TAG,"removeAllDynamicShortcuts");
            }
            if (shortcutManager!=null){
                shortcutManager.removeAllDynamicShortcuts();
            }
        }
    }
    /**
     * 移除shortcut
     * @param shortcutIds 要移除的shortcut的id
     */
    public static void removeShortcuts(List<String> shortcutIds){
        // Passes the ids straight to the platform; an empty list only writes a debug log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (shortcutManager !=null){
                if (!Util.isEmpty(shortcutIds)){
                    shortcutManager.removeDynamicShortcuts(shortcutIds);
                }else {
                    if (PluginRely.isDebuggable()){
                        LOG.I(LOG_TAG,"shortcutIds是空");
                    }
                }
            }else {
                if (PluginRely.isDebuggable()){
                    LOG.I(LOG_TAG,"没有获取到ShortcutManager");
                }
            }
        }else {
            if (PluginRely.isDebuggable()){
                LOG.I(LOG_TAG,"本版本不支持，Android7.1及以上才支持！");
            }
        }
    }

    /**
     * Reads the current dynamic shortcuts once and adds only the ids missing from that snapshot.
     * This keeps any label or intent written earlier by updateRecommendShortcut or
     * updateWelfareShortcut, since adding an existing id would replace it. For example, if only
     * ID_WELFARE exists, the list gets the clear-cache and recommend shortcuts, plus the
     * remove-component one when the widget check passes.
     */
    public static void setDefaultShortcuts(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            if (PluginRely.isDebuggable()){
                LOG.I(LOG_TAG,"设置默认信息");
            }
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            //检查先前存在的shortcut
            List<ShortcutInfo> preShortcutInfoList = null;
            if (shortcutManager !=null){
                preShortcutInfoList = shortcutManager.getDynamicShortcuts();
            }
            if (PluginRely.isDebuggable()){
                if (!Util.isEmpty(preShortcutInfoList)){
                    for (ShortcutInfo info : preShortcutInfoList){
                        String id = info.getId();
                        String log = "setDefaultShortcut: "+id+",toString:"+info;
                    }
                }
                if (containsShortcutId(preShortcutInfoList,"com.squareup.leakcanary.dynamic_shortcut")){
                    //开发测试包下需要剔除leakCanary图标
                    removeShortcuts(Arrays.asList(new String[]{"com.squareup.leakcanary.dynamic_shortcut"}));
                }
            }
            List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
            if (!containsShortcutId(preShortcutInfoList,ID_CLEAR_CACHE)){
                shortcutInfoList.add(
                        buildShortcut(ID_CLEAR_CACHE,LABEL_LOW_MEMORY
                                ,buildLabelIntent("clear_cache",LABEL_LOW_MEMORY)
                                ,R.drawable.shortcut_icon_clear_cache));
            }
            if (!containsShortcutId(preShortcutInfoList,ID_WELFARE)){
                shortcutInfoList.add(buildShortcut(ID_WELFARE,LABEL_WELFARE
                        ,buildLabelIntent("welfare",LABEL_WELFARE)
                        ,R.drawable.shortcut_icon_gift));
            }
            if (!containsShortcutId(preShortcutInfoList,ID_RECOMMEND)){
                shortcutInfoList.add(buildShortcut(ID_RECOMMEND
                        ,LABEL_RECOMMEND,buildLabelIntent("recommend_book",LABEL_RECOMMEND)
                        ,R.drawable.shortcut_icon_recommend_book));
            }
            ShortcutInfo shortcutInfo = ShortcutHelper.createRemoveComponentShortcut();
            if (shortcutInfo != null && WidgetUtil.curHasAddWidget()
                    && !containsShortcutId(preShortcutInfoList,shortcutInfo.getId()))
                shortcutInfoList.add(shortcutInfo);
            addShortcuts(shortcutInfoList);
        }
    }


    /**
     * mBookID is converted to a string, so a numeric id such as 0 becomes "0" and passes the empty
     * check in updateRecommendShortcut.
     */
    public static void updateBookShortcut(BookItem bookItem){
        if (bookItem!=null){
            // 提供更新快捷方式，目前只提供书籍和福利
            updateRecommendShortcut(bookItem.mName, String.valueOf(bookItem.mBookID), bookItem.mFile);
        }else {
            if (PluginRely.isDebuggable()){
                LOG.I(LOG_TAG,"updateBookInfo:BookItem是空");
            }
        }

    }

    /**
     * @param bookName 图书名字
     * @param bookId 图书ID
     * @param bookPath 图书路径
     */
    public static void updateRecommendShortcut(String bookName,String bookId, String bookPath){
        // Both name and id are required; the path is optional. The intent uses path
        // /recommend_book with shortcutLabel set to the book name and bookid, and bookPath only
        // when it is non-empty. It is applied through updateShortcuts, so it only changes an
        // ID_RECOMMEND shortcut that is already registered.
        if (TextUtils.isEmpty(bookName)) {
            if (PluginRely.isDebuggable()) {
                LOG.I(LOG_TAG, "updateBookInfo:bookName是空");
            }
            return;
        }
        if (TextUtils.isEmpty(bookId)) {
            if (PluginRely.isDebuggable()) {
                LOG.I(LOG_TAG, "updateBookInfo:bookId是空");
            }
            return;
        }
        String shortcutLabel;
        if (!TextUtils.isEmpty(bookName)){
            shortcutLabel = bookName;
        }else {
            shortcutLabel = LABEL_RECOMMEND;//短标签
        }
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("shortcutLabel",shortcutLabel);
        paramMap.put("bookid",bookId);
        if (!TextUtils.isEmpty(bookPath))
            paramMap.put("bookPath",bookPath);
        if (PluginRely.isDebuggable()){
            LOG.I(LOG_TAG,"updateBookInfo:"+",bookName:"+bookName+",bookId:"+bookId+",bookPath:"+bookPath);
        }
        Intent intent = buildActionIntent("recommend_book",paramMap);
        ShortcutInfo shortcutInfo =
                buildShortcut(ID_RECOMMEND,shortcutLabel,intent,R.drawable.shortcut_icon_recommend_book);
        List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
        shortcutInfoList.add(shortcutInfo);
        updateShortcuts(shortcutInfoList);
    }

    /**
     * A null argument stands for the default config: label LABEL_WELFARE and url "welfare". Empty
     * content, which fromJson yields when the key is missing, also falls back to LABEL_WELFARE.
     * The url goes into the query only when it is non-empty. For example, content "A" with no url
     * key gives label "A" and url=welfare.
     */
    public static void updateWelfareShortcut(WelfareInfo welfare){
        if (welfare == null){
            welfare = new WelfareInfo(LABEL_WELFARE, WelfareInfo.JUMP_TYPE_WELFARE, "welfare");
        }
        String shortcutLabel;
        String content = welfare.getContent();
        if (!TextUtils.isEmpty(content)){
            shortcutLabel = content;
        }else {
            shortcutLabel = LABEL_WELFARE;//短标签
        }
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("shortcutLabel",shortcutLabel);
        String url = welfare.getUrl();
        if (!TextUtils.isEmpty(url))
            paramMap.put("url",url);
        if (PluginRely.isDebuggable()){
            LOG.I(LOG_TAG,"updateBookInfo:"+",shortLabel:"+shortcutLabel+",url:"+url);
        }
        Intent intent = buildActionIntent("welfare",paramMap);
        ShortcutInfo shortcutInfo =
                buildShortcut(ID_WELFARE,shortcutLabel,intent,R.drawable.shortcut_icon_gift);
        List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
        shortcutInfoList.add(shortcutInfo);
        updateShortcuts(shortcutInfoList);
    }
    /**
     * 更新已存在的shortcut
     * @param shortcutInfoList 要更新的shortcut
     */
    private static void updateShortcuts(List<ShortcutInfo> shortcutInfoList){
        // ShortcutManager.updateShortcuts only changes shortcuts already registered with the same
        // id, dynamic or pinned. An update sent before setDefaultShortcuts has added ID_RECOMMEND
        // or ID_WELFARE therefore has no effect.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1){
            ShortcutManager shortcutManager = APP.getAppContext().getSystemService(ShortcutManager.class);
            if (shortcutManager !=null){
                if (!Util.isEmpty(shortcutInfoList)){
                    shortcutManager.updateShortcuts(shortcutInfoList);
                }else {
                    if (PluginRely.isDebuggable()){
                        LOG.I(LOG_TAG,"shortcutInfoList是空");
                    }
                }
            }else {
                if (PluginRely.isDebuggable()){
                    LOG.I(LOG_TAG,"没有获取到ShortcutManager");
                }
            }
        }else {
            if (PluginRely.isDebuggable()){
                LOG.I(LOG_TAG,"本版本不支持，Android7.1及以上才支持！");
            }
        }
    }

    /**
     * Welfare shortcut config parsed from withdrawConf. content and url feed the shortcut label
     * and the url query value, and jumpType is stored alongside them.
     */
    public static class WelfareInfo{
        /**
         * 1 is also the jumpType that fromJson uses when the key is missing.
         */
        public static int JUMP_TYPE_NORMAL = 1;
        public static int JUMP_TYPE_WELFARE = 2;
        private String content;
        private int jumpType;
        private String url;
        public WelfareInfo(String content, int jumpType, String url) {
            this.content = content;
            this.jumpType = jumpType;
            this.url = url;
        }

        /**
         * 从接口返回的body中解析"withdrawConf"配置（content、jumpType、url）
         *
         * @param body 接口返回的body
         * @return WelfareInfo，没有配置时为null
         */
        public static WelfareInfo fromJson(JSONObject body){
            // optString returns "" for missing content, which updateWelfareShortcut turns into the
            // default label. A missing url becomes "welfare" and a missing jumpType becomes 1. A
            // null body, or a body without a withdrawConf object, gives null.
            if (body!=null){
                JSONObject welfareJson = body.optJSONObject("withdrawConf");
                if (welfareJson!=null){
                    JSONObject withdrawConf = welfareJson;
                    String content = withdrawConf.optString("content");
                    int jumpType = withdrawConf.optInt("jumpType",1);
                    String url = withdrawConf.optString("url","welfare");
                    return new WelfareInfo(content,jumpType,url);
                }
            }

            return null;
        }

        public String getContent() {
            return content;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getUrl() {
            return url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setJumpType(int jumpType) {
            this.jumpType = jumpType;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
