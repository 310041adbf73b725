package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import app.callalor.DownloadHelper;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Entrance.CloudLoginEntrance;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Entrance.WeixinEntranceHandler;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.DeepLinkRouter;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.apk.AutoDownloadManager;
import com.torbedor.iReader.office.OfficeReaderHelper;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListChannel;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.chap.BookUpdateChecker;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity;
import com.torbedor.iReader.thirdplatform.push.PushBook;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.thirdplatform.push.PushProtocolUtil;
import com.torbedor.iReader.thirdplatform.push.PushStartShelfInfo;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers pass an Activity or Fragment as context instead of holding an
 * instance.
 */
public class BookShelfActivityLauncher {

    /**
     * handleSplashWelcome matches the values 1 and 2 as literals rather than through these
     * constants, so changing them here does not change that switch.
     */
    public static final int ACTION_OPEN_WEB = 1;
    public static final int ACTION_OPEN_BROWSER = 2;
    /**
     * START_PLUGIN：启动插件
     */
    public static final int ACTION_START_PLUGIN = 100;
    /**
     * The values 100 through 105 are the action codes that handleSplashWelcome dispatches on. Code
     * 101 goes to handleNoopPluginAction and 105 goes to handleNoopShelfAction.
     */
    public static final int ACTION_OPEN_SHELF_PAGE = 101;
    public static final int ACTION_OPEN_ENTRANCE = 102;
    /**
     * OPEN_CAPTURE：打开扫描界面
     */
    public static final int ACTION_OPEN_CAPTURE = 103;
    public static final int ACTION_OPEN_BOOK_LIST = 104;
    public static final int ACTION_OPEN_LBS = 105;

    /**
     * Reached from handlePushReward with action -3. It parses the same data string as shelf-push
     * info and runs one action for each type from 2 to 9. Any other type does nothing, including
     * the -1 that parsePushShelfInfo returns when "type" is missing. Only type 4 uses the parsed
     * auto flag and book list.
     */
    private static final void handlePushType(Activity activity, String pushData) throws JSONException {

        PushStartShelfInfo info = parsePushShelfInfo(pushData);

        switch (info.mType) {
            case 2:
                checkSoftUpdate(activity);
                break;
            case 3:
                resetPushBuState();
                break;
            case 4:
                addPushBooks(activity, info.mAuto, info.mPushBookInfos);
                break;
            case 5:
                startPlugin(activity);
                break;
            case 6:
                handleNoopAction(activity);
                break;
            case 7:
                handleNoopPluginAction(activity);
                break;
            case 8:
                openCaptureActivity(activity);
                break;
            case 9:
                startEntranceActivity(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for an empty body. Malformed JSON throws JSONException to the caller. "type"
     * and "auto" are read as strings and then converted, so both "4" and 4 give 4, while a
     * non-numeric value throws NumberFormatException. The result always has a list of books, which
     * may be empty.
     */
    public static final PushStartShelfInfo parsePushShelfInfo(String bodyText) throws JSONException {

        if (StringUtil.isEmpty(bodyText)) {
            return null;
        }

        PushStartShelfInfo shelfInfo = new PushStartShelfInfo();

        JSONObject jsonResult = new JSONObject(bodyText);
        String typeValue = jsonResult.optString("type", "-1");
        String autoValue = jsonResult.optString("auto", "0");

        // optString applies its default only when the key is absent or null, so an explicit "" is
        // mapped to 0 or -1 here before parseInt can reject it.
        int auto = StringUtil.isEmpty(autoValue) ? 0 : Integer.parseInt(autoValue);
        int type = StringUtil.isEmpty(typeValue) ? -1 : Integer.parseInt(typeValue);

        JSONArray books = jsonResult.optJSONArray("books");//Key = books

        // A missing "books" key, or one that is not an array, gives count 0 and an empty list
        // rather than null.
        int count = books == null ? 0 : books.length();

        ArrayList<PushBook> pushBookInfos = new ArrayList<PushBook>();

        for (int i = 0; i < count; i++) {
            PushBook pushBook = new PushBook();

            JSONObject bookJs = books.optJSONObject(i);

            pushBook.name = bookJs.optString("name", "");
            pushBook.id = Integer.valueOf(bookJs.optString("id", "0"));
            // Type-3 entries keep the numeric "id" and take their description from "chapterName".
            // Their url and fileName are not set in this method.
            if (type == 3) {
                pushBook.description = bookJs.optString("chapterName", "");
            } else {
                pushBook.url = bookJs.optString("url", "");
                pushBook.fileName = bookJs.optString("fileName", "");
                pushBook.description = bookJs.optString("updateinfo", "");

                //从url获取bid
                pushBook.id = parseBookIdFromUrl(pushBook.url);

                JSONObject bookCatalog = bookJs.optJSONObject("bookCatalog");
                if (bookCatalog != null) {
                    JSONObject data = bookCatalog.optJSONObject("data");
                    // optInt returns 0 when "type" is absent, so bookType defaults to 0.
                    int bookTp = bookCatalog.optInt("type");
                    pushBook.bookType = bookTp;
                    if (data != null) {
                        String genreName = data.optString("genreName");
                        int genreId = data.optInt("genreId");
                        int orderId = data.optInt("orderId");
                        pushBook.genreName = genreName;
                        pushBook.genreId = genreId;
                        pushBook.orderId = orderId;
                    }
                }
                // When the url yields no bid, the "id" field is read again. optInt also accepts a
                // numeric string, so {"id":"55"} gives 55.
                if (pushBook.id == 0) {
                    pushBook.id = bookJs.optInt("id", 0);
                }
            }
            pushBookInfos.add(pushBook);
        }

        shelfInfo.mAuto = auto;
        shelfInfo.mType = type;
        shelfInfo.mPushBookInfos = pushBookInfos;
        return shelfInfo;
    }

    /**
     * Returns null only when the text is not valid JSON. A valid object with no "url" key gives ""
     * instead, because optString defaults to the empty string. handlePushReward case 5 treats both
     * results the same way, through TextUtils.isEmpty.
     */
    private static String parseUrlFromJson(String json) {
        String result = null;
        try {
            JSONObject jobj = new JSONObject(json);
            result = jobj.optString("url");
        } catch (JSONException e1) {
            result = null;
        }
        return result;
    }

    /**
     * Copies the push fields used for click analytics from jdata into j. A missing url or pushType
     * leaves that key out of j, because JSONObject.put with a null value removes the mapping.
     * pageRedirect defaults to 0 when absent.
     */
    private static void putPushParams(JSONObject j, JSONObject jdata) throws JSONException {
        String pushUrl = jdata.optString("url", null);
        int pageRedirect = jdata.optInt("pageRedirect");
        j.put("page_redirect", pageRedirect);
        j.put("push_url", pushUrl);
        j.put("push_type", jdata.optString("pushType", null));
        // The url's "key" query parameter is reported as a book item only when pageRedirect is 1
        // and a url exists. If the key contains "17B" anywhere, its first three characters are
        // dropped: "17B9001" becomes "9001".
        if (pageRedirect == 1 && !TextUtils.isEmpty(pushUrl)) {
            Uri u = Uri.parse(pushUrl);
            String key = u.getQueryParameter("key");
            if (!TextUtils.isEmpty(key)) {
                if (key.contains("17B")) {
                    key = key.substring(3);
                }
                j.put("item_id", key);
                j.put("item_type", "book");
            }
        }
    }

    // 永久跳转到某tab，并且会清除所有回退栈。比如跳转到书架，直接将tab为书架
    public static void jumpToTab(Activity activity, String tab) {
        // Inside ActivityBookShelf the tab is switched in place. The shelf container showing in
        // the top MainTabFragment is told to prepare while it is still current, then cover
        // fragments are cleared and the tab index is switched. From any other activity the main
        // page is launched at that index instead. MineRely.parseTabIndex turns the tab name into
        // the index in both paths.
        if (activity instanceof ActivityBookShelf) {
            CoverFragmentManager coverFragmentManager = ((ActivityBookShelf) activity).getCoverFragmentManager();
            BaseFragment top = coverFragmentManager.getTopFragment();
            if (top instanceof MainTabFragment) {
                BaseFragment inner = ((MainTabFragment) top).getCurrentFragment();
                if (inner instanceof BaseBKShelfContainerFragment)
                    ((BaseBKShelfContainerFragment) inner).prepareForTabSwitch();
            }
            coverFragmentManager.clearTop();
            PluginRely.switchTab(activity, MineRely.parseTabIndex(tab));
        } else {
            PluginRely.jumpToMainPage(activity, MineRely.parseTabIndex(tab));
        }
    }

    // 永久跳转到某tab，并且会清除所有回退栈，并传递bundle参数。比如跳转到书架，直接将tab为书架
    public static void jumpToTabWithBundle(Activity activity, String tab, Bundle bundle) {
        // Works like jumpToTab, except a non-null bundle goes to switchTabWithBundle and a null
        // bundle falls back to plain switchTab. When the activity is not ActivityBookShelf, the
        // bundle is not passed on at all.
        if (activity instanceof ActivityBookShelf) {
            CoverFragmentManager coverFragmentManager = ((ActivityBookShelf) activity).getCoverFragmentManager();
            BaseFragment top = coverFragmentManager.getTopFragment();
            if (top instanceof MainTabFragment) {
                BaseFragment inner = ((MainTabFragment) top).getCurrentFragment();
                if (inner instanceof BaseBKShelfContainerFragment)
                    ((BaseBKShelfContainerFragment) inner).prepareForTabSwitch();
            }
            coverFragmentManager.clearTop();
            if (bundle != null) {
                PluginRely.switchTabWithBundle(activity, MineRely.parseTabIndex(tab), bundle);
            } else {
                PluginRely.switchTab(activity, MineRely.parseTabIndex(tab));
            }
        } else {
            PluginRely.jumpToMainPage(activity, MineRely.parseTabIndex(tab));
        }
    }

    /**
     * 电子书-提示下载Office插件
     */
    public static void showOfficePluginDialog() {
        String strMsgBody = APP.getString(R.string.tanks_tip_confirm_download_office);
        String strDialogTitle = APP.getString(R.string.install_office_plugin);
        // Footer button 11 starts the office plugin from whichever activity is current when the
        // button is clicked, and logs value 1. Button 12 only logs value 0. Any other id is
        // ignored.
        APP.showDialog(strDialogTitle, strMsgBody, R.array.alert_btn_d, new IDefaultFooterListener() {
            @Override
            public void onEvent(int iId, Object object) {
                switch (iId) {
                    case 12:
                        BEvent.event("officePlugin.popin", 0);
                        break;
                    case 11:
                        Plugin.startPluginOffice(APP.getCurrActivity());
                        BEvent.event("officePlugin.popin", 1);
                        break;
                }
            }
        }, null);
    }

    /**
     * 电子书-提示下载PDF插件
     */
    public static void showPdfPluginDialog() {
        String strMsgBody = APP.getString(R.string.tanks_tip_confirm_download_pdf);
        String strDialogTitle = APP.getString(R.string.install_pdf_plugin);
        // Only footer button 11 reacts, starting the PDF plugin from the activity that is current
        // at click time. No event is logged in either case.
        APP.showDialog(strDialogTitle, strMsgBody, R.array.alert_btn_d, new IDefaultFooterListener() {
            @Override
            public void onEvent(int iId, Object object) {
                switch (iId) {
                    case 11:
                        Plugin.startPluginPDF(APP.getCurrActivity());
                        break;
                }
            }
        }, null);
    }

    /**
     * Finds the first "&bid=" and parses the characters after it up to the next '&'; the offset 5
     * is the length of "&bid=". For example, "p?x=1&bid=77&t=2" gives 77. A bid at the very end of
     * the url has no following '&' and gives 0, and so does a url whose first parameter is
     * "?bid=". Non-numeric values are caught and also give 0.
     */
    private static final int parseBookIdFromUrl(String bookUrl) {
        if (TextUtils.isEmpty(bookUrl)) {
            return 0;
        }
        int result = 0;
        try {
            String sValue = "&bid=";

            int index = bookUrl.indexOf(sValue);
            if (index != -1) {
                String rightOfKeyUrl = bookUrl.substring(index + 5);
                int endPos = rightOfKeyUrl.indexOf('&');

                // An endPos of 0 means the value between "&bid=" and the next '&' is empty, so
                // parsing is skipped and the result stays 0.
                if (endPos > 0) {
                    rightOfKeyUrl = rightOfKeyUrl.substring(0, endPos);
                    result = Integer.parseInt(rightOfKeyUrl);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static final boolean isPushIntent(Intent intent) {

        if (intent == null || intent.getDataString() == null) {
            return false;
        }

        Uri uri = intent.getData();
        String uriString = intent.getDataString();

        if (uri.getScheme() != null && DeepLinkRouter.isKnownScheme(uri.getScheme())) {
            return true;
        }

        if (uriString.toLowerCase().startsWith("djthreepush://")) {
            return true;
        }

        if (uriString.toLowerCase().startsWith("splash://url")) {
            return true;
        }

        return false;
    }

    public static final void handleIntent(Activity activity, Intent intent) {
        Uri uri = null;
        Bundle extras = null;

        try {

            uri = intent.getData();
            extras = intent.getExtras();
            if (uri == null) {
                return;
            }

            String uriString = uri.toString();

            if (StringUtil.isEmpty(uriString)) {
                return;
            }

            String scheme = uri.getScheme();

            if (!TextUtils.isEmpty(scheme) && DeepLinkRouter.isKnownScheme(scheme)) {
                DeepLinkRouter.handleSchemeUri(activity, uri);
                return;
            }

            if (!TextUtils.isEmpty(scheme) && scheme.equals("schemecustomer")) {
                DeepLinkRouter.handleJumpFission(uri);
                return;
            }

            if (uriString.startsWith("local://CheckUpdateOnline")) {

                resetPushBuState();

            } else if (uriString.startsWith("local://SoftUpdateCheck")) {

                checkSoftUpdate(activity);

            } else if (uriString.startsWith("local://SoftDown")) {

                // The download description is rebuilt from the intent extras by DownloadHelper and
                // handed to AutoDownloadManager.
                FileDownloadInfor infor = DownloadHelper.createInfoFromBundle(extras);

                startSoftDownload(activity, infor);

            } else if (uriString.startsWith("local://SoftPage")) {

                // When the "URL" extra is missing or empty, the market URL is used.
                // openUrlOrMarket repeats the same fallback for any empty string that reaches it.
                String href = extras.getString("URL");

                if (StringUtil.isNullOrEmpty(href))
                    href = URL.URL_MARKET;

                openUrlOrMarket(activity, href);
            } else if (uriString.toLowerCase().startsWith("http")) {
                // Every scheme that starts with "http", https included, is opened as an in-app
                // page by EntranceHelper.
                openHttpUrl(activity, uriString);
            } else if (uriString.toLowerCase().startsWith("djthreepush://")) {
                //设备编号
                String deviceId = PushProtocolUtil.getYunbaCid();
                //push唯一标识
                String id = "";
                //push返回的通知信息
                String info = "";
                //push 标题
                String title = "";
                //push 内容
                String content = "";
                //push 时间
                String time = "";
                //push添加渠道
                String channel = "";

                String bid = "";
                String data = null;

                if (extras != null) {
                    deviceId = PushProtocolUtil.getYunbaCid();
                    //统计上传友盟还是云巴
                    String smallK = SPHelper.getInstance().getString("EnablePlatformPush", null);
                    boolean isYunba = "yunba".equals(smallK);//是否是云巴推送

                    id = extras.getString("pushId");
                    //获取push type（广播类型）
                    String pushType = extras.getString("pushType");
                    title = extras.getString("pushTitle");
                    content = extras.getString("pushContent");
                    info = extras.getString("pushExtral");
                    time = extras.getString("pushTime");
                    channel = extras.getString("pushChannel");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("action", "click");//push - click
                    params.put("push_type", pushType);//push - type
                    params.put("push_id", id);
                    params.put("title", title);
                    params.put("subtitle", content);
                    BEvent.pushEvent(params);
                    try {
                        data = extras.getString("data");
                        JSONObject dataobj = new JSONObject(data);
                        String dataurl = dataobj.optString("url");
                        if (!TextUtils.isEmpty(dataurl)) {
                            if (dataurl.startsWith("http://")) {
                                dataurl = URL.replaceUrlParam(dataurl, "pk", isYunba ? "client_push_yunba" : "client_push_umeng");
                                dataobj.put("url", dataurl);
                                extras.putString("data", dataobj.toString());
                            }
                        }
                        // The time and channel extras take precedence. The pushTime and
                        // pushChannel fields inside data fill them only when the extras were
                        // empty.
                        if (TextUtils.isEmpty(time))
                            time = dataobj.optString("pushTime");
                        if (TextUtils.isEmpty(channel))
                            channel = dataobj.optString("pushChannel");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bid = extras.getString("bid");
                    // A non-empty "bid" extra is used as the event name itself, reported with the
                    // push id and device id.
                    if (!TextUtils.isEmpty(bid)) {
                        HashMap<String, String> mHashMap = new HashMap<String, String>(2);
                        mHashMap.put("pushid", id);
                        mHashMap.put("deviceId", deviceId);
                        BEvent.event(bid, mHashMap);
                    }
                } else {
                    // With no extras, only "push01" is logged, and the id, info and other fields
                    // stay empty strings for trackPushClick.
                    BEvent.event("push01");
                }
                //点击事件上传统计
                PushManager.getInstance().trackPushClick(id, info, deviceId);
                try {
                    JSONObject j = new JSONObject();
                    data = extras.getString("data");
                    JSONObject jdata = new JSONObject(data);
                    // The payload may be wrapped in an inner "data" object. When it is,
                    // putPushParams reads the inner object instead of the outer one.
                    if (jdata.has("data")) {
                        jdata = jdata.optJSONObject("data");
                        putPushParams(j, jdata);
                    } else {
                        putPushParams(j, jdata);
                    }
                    String us = uriString.toLowerCase();
                    j.put("push_manufacturer", us.length() > 14 ? us.substring(14) : "umeng");
                    j.put("push_id", id);
                    j.put("push_content", content);
                    j.put("push_title", title);
                    j.put("push_time", time);
                    j.put("push_channel", channel);
                    SensorsDataHelper.trackWithPageCheck("push_click", j);
                } catch (Exception e) {
                }

                handlePushReward(activity, extras);

            } else if (uriString.toLowerCase().startsWith("splash://url")) {

                handlePushReward(activity, extras);

            } else if (uriString.startsWith("local://LBS")) {

                // This branch runs only when the NaviIndex key is present; the "Url" extra may
                // still be null.
                if (extras != null && extras.containsKey("NaviIndex")) {
                    int navi_index = extras.getInt("NaviIndex", 0);
                    String lbs_url = extras.getString("Url");

                    openLbsPage(activity, lbs_url, navi_index);
                }

            } else if (uriString.toLowerCase().startsWith("androiddjireader")) {

                // Both Weixin branches pass the original intent on; handleWebIntent receives null
                // as its first argument.
                WeixinEntranceHandler.handleAndroidIntent(intent);

            } else if (uriString.toLowerCase().startsWith("djireader")) {

                WeixinEntranceHandler.handleWebIntent(null, intent);

            } else if (uriString.toLowerCase().startsWith("local://download/notification")) {

                startDownloadNotification(activity);

            } else if (uriString.startsWith("splash://welcome")) {

                // handleSplashWelcome throws for missing extras or a non-numeric action, and that
                // exception lands in this method's catch.
                handleSplashWelcome(activity, extras);

            } else {
                // Open Book
                boolean isKvMemo = false;
                String _uri = "";
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    _uri = uri.getPath();
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    _uri = Util.parseAndCopyUriFile(activity, uri, PATH.getSdcardCache());
                }
                if (TextUtils.isEmpty(_uri)) {
                    _uri = Util.parseUriFile(activity, uri);
                    if (TextUtils.isEmpty(_uri)) {
                        _uri = Util.parseUriByFileProviderRoot(uri);
                    }
                }
                // 应用私有目录下且不在books目录中的文件不打开
                if (!TextUtils.isEmpty(_uri)) {
                    // Canonical paths resolve ".." segments and symlinks before the prefix test,
                    // so "/sdcard/../data/data/<package>/x" is still caught. Both the literal
                    // /data/data/<package> prefix and the real dataDir are checked, because the
                    // two can point to the same place under different paths.
                    String canonicalPath = new File(_uri).getCanonicalPath();
                    String dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
                    if ((canonicalPath.startsWith("/data/data/" + APP.getPackageName()) || canonicalPath.startsWith(dataDir))
                            && !canonicalPath.contains("/books/")) {
                        isKvMemo = true;
                    }
                }
                if (!isKvMemo) {
                    openLocalFile(activity, _uri);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each pushed book not already in the database by file path, one of three things happens.
     * Type-2 cartoons are registered through CartoonUtil. A file already on disk is inserted as a
     * shelf entry. Otherwise a chapter download starts, carrying the genre and order metadata. An
     * exception in the first two steps falls through to the download. Message 3004 is posted once
     * at the end, even when the list is empty.
     */
    private static final void addPushBooks(Activity activity, int auto, ArrayList<PushBook> pushBooks) {
        DBAdapter dba = DBAdapter.getInstance();

        boolean isTablet = false;
        if (Device.getDeviceType() == 3)
            isTablet = true;

        for (PushBook pushBook : pushBooks) {
            BookItem bookItem = dba.queryBook(pushBook.getFilePath());
            if (bookItem != null) {
                continue;
            }

            try {
                if (CartoonUtil.isType2(pushBook.bookType)) {
                    CartoonUtil.insert(String.valueOf(pushBook.id), 1, 1);
                    continue;
                }

                if (FILE.isExist(pushBook.getFilePath())) {
                    // A new entry gets the current time as its read time, the shelf class from the
                    // current general config, type 9, and a download status and total size of 0.
                    BookItem item = new BookItem();
                    String filePath = pushBook.getFilePath();
                    item.mFile = (filePath);
                    item.mName = FILE.getNameNoPostfix(filePath);
                    String strCatalogname = PATH.getCoverPathName(filePath);
                    item.mCoverPath = (strCatalogname);
                    item.mBookID = (pushBook.id);
                    item.mDownStatus = (0);
                    item.mReadTime = System.currentTimeMillis();
                    item.mClass = (ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass);
                    item.mType = (9);
                    item.mDownTotalSize = (0);
                    dba.insertBook(item);
                    continue;
                }
            } catch (Exception e) {
            }

            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("getDRMAuth", false);
            hashMap.put("bookVersion", 0);
            hashMap.put("resourceName", pushBook.genreName);
            hashMap.put("resourceId", pushBook.genreId);
            hashMap.put("resourceType", pushBook.bookType);
            hashMap.put("resourceVersion", pushBook.orderId);

            // The download is silent when auto is 1 or when the device type is 3; in every other
            // case it is not.
            boolean silence = (auto == 1) ? true : (isTablet ? true : false);
            FeeDownloadManager.getInstance().downloadChapter(pushBook.id, pushBook.getFilePath(), 0, pushBook.url, silence, hashMap);
        }

        Message msg = new Message();
        msg.what = 3004;
        APP.sendMessage(msg);
    }

    /**
     * Follows the same lookup, cartoon, insert and download steps as addPushBooks, but every
     * download is silent and no device-type check is made. Message 3004 is posted afterwards here
     * as well.
     */
    private static final void addDownloadBooks(Activity activity, ArrayList<PushBook> pushBooks) {

        DBAdapter dba = DBAdapter.getInstance();

        for (PushBook pushBook : pushBooks) {
            String filePath = pushBook.getFilePath();
            BookItem bookItem = dba.queryBook(filePath);

            if (bookItem != null) {
                continue;
            }

            try {
                if (CartoonUtil.isType2(pushBook.bookType)) {
                    CartoonUtil.insert(String.valueOf(pushBook.id), 1, 1);

                    continue;
                }

                if (FILE.isExist(filePath)) {
                    BookItem item = new BookItem();
                    item.mFile = (filePath);
                    item.mName = FILE.getNameNoPostfix(filePath);
                    String strCatalogname = PATH.getCoverPathName(filePath);
                    item.mCoverPath = (strCatalogname);
                    item.mBookID = (pushBook.id);
                    item.mDownStatus = (0);
                    item.mReadTime = System.currentTimeMillis();
                    item.mClass = (ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass);
                    item.mType = (9);
                    item.mDownTotalSize = (0);
                    dba.insertBook(item);
                    continue;
                }
            } catch (Exception e) {
            }

            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("getDRMAuth", false);
            hashMap.put("bookVersion", 0);
            hashMap.put("resourceName", pushBook.genreName);
            hashMap.put("resourceId", pushBook.genreId);
            hashMap.put("resourceType", pushBook.bookType);
            hashMap.put("resourceVersion", pushBook.orderId);

            FeeDownloadManager.getInstance().downloadChapter(pushBook.id, filePath, 0, pushBook.url, true, hashMap);
        }

        Message msg = new Message();
        msg.what = 3004;
        APP.sendMessage(msg);
    }

    /**
     * An empty uri becomes URL_MARKET. The page is opened with true as openOnlinePage's last
     * argument, unlike the -8 push branch, which passes false.
     */
    private static final void openUrlOrMarket(Activity activity, String uri) {
        if (StringUtil.isEmpty(uri)) {
            uri = URL.URL_MARKET;
        }

        EntranceHelper.openOnlinePage(activity, uri, true);
    }

    private static final void openBookListChannel(Activity activity) {
        // Opens the book-list channel screen with the same slide-left transition used for the
        // capture screen.
        Intent intent = new Intent(activity, ActivityBookListChannel.class);
        activity.startActivity(intent);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    private static final void startEntranceActivity(Activity activity) {
        CloudLoginEntrance.startEntrance(activity);
    }

    private static final void startSoftDownload(Activity activity, FileDownloadInfor info) {
        AutoDownloadManager.download(activity, info);
    }

    private static final void startDownloadNotification(Activity activity) {
        Plugin.startDownload(activity, null);
    }

    public static final void handleNoopShelfAction(Activity activity) {
    }

    private static final void handleNoopAction(Activity activity) {
    }

    private static final void handleNoopPluginAction(Activity activity) {
    }

    /**
     * Clears the stored PUSH_BU removal string and count, then cancels notification -1000. After
     * that it starts an online update check; setIncludeTing(false) is called first so the flag is
     * already set when checkOnlineUpdates runs.
     */
    private static final void resetPushBuState() {
        SPHelperTemp.getInstance().setString("PUSH_BU_REMOVE_PF", "");
        SPHelperTemp.getInstance().setInt("PUSH_BU_NUM_PF", 0);
        PushManager.getInstance().cancelNotification(-1000);
        BookUpdateChecker.getInstance().setIncludeTing(false);
        BookUpdateChecker.getInstance().checkOnlineUpdates();
    }

    private static final void checkSoftUpdate(Activity activity) {
        SoftUpdateHelper.checkUpdateManually();
    }

    private static final void finishActivity(Activity activity) {
        activity.finish();
    }

    /**
     * Does nothing when the path is empty or does not exist. CHM and HTML files open in the HTML
     * browser. PDF files need the pluginwebdiff_pdf plugin, or an install prompt is shown. Office
     * files are opened or prompted for and always return early. An epub that CartoonUtil opens
     * returns early, and everything else opens in the TXT browser. Readers are started for result
     * with request code 6.
     */
    private static final void openLocalFile(Activity activity, String _uri) {
        if (StringUtil.isEmpty(_uri))
            return;
        if (FILE.isExist(_uri)) {
            FileItem fileItem = new FileItem(new File(_uri));
            Class<? extends Activity> cls = null;
            if (fileItem.isCHM() || fileItem.isHTML()) {
                cls = Activity_BookBrowser_HTML.class;
            } else if (fileItem.isPDF()) {
                // 未下载pdf插件，提示下载
                if (!PluginManager.isInstall("pluginwebdiff_pdf")) {
                    showPdfPluginDialog();
                    return;
                } else {
                    try {
                        // 注意：请不要去掉 loadLastVersionDiffPlugin～
                        PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                        // ActivityPDF2 is looked up by name through the application's class loader
                        // after the diff plugin load above. Any Throwable there aborts the open
                        // without showing the reader.
                        ClassLoader pluginClassLoader = IreaderApplication.getInstance().getClassLoader();
                        cls = pluginClassLoader.loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2").asSubclass(Activity.class);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        return;
                    }
                }
            } else if (fileItem.isOffice()) {
                // The office plugin is checked with version 0.0 and false. When it is installed,
                // the absolute path is handed to OfficeReaderHelper with source 4.
                if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                    BookShelfActivityLauncher.showOfficePluginDialog();
                } else {
                    OfficeReaderHelper.openBookWithSource(fileItem.mFile.getAbsolutePath(), 4);
                }
                return;
            } else if (fileItem.isEpub() && CartoonUtil.openLocalCartoonFile(fileItem.getFullPath())) {
                return;
            } else {
                cls = Activity_BookBrowser_TXT.class;
            }
            BookOpener.startActivityForResultWithFile(activity, fileItem.getFullPath(), 6, cls);
        }
    }

    private static final void openBrowserUrl(Activity activity, String url) {
        ApkPackageUtil.openBrowser(activity, url);
    }

    private static final void openLbsPage(Activity activity, String url, int navi_index) {
    }

    private static final void openHttpUrl(Activity activity, String uriString) {
        // Used for every http or https data URI that reaches handleIntent.
        EntranceHelper.openHttpPage(activity, uriString);
    }

    private static final void startPlugin(Activity activity) {
        Plugin.startPlugin(activity, null);
    }

    /**
     * 打开扫描界面
     *
     * @param activity
     */
    public static final void openCaptureActivity(Activity activity) {
        // Refused with a toast in multi-window mode. Otherwise the scanner starts for result with
        // request code 32768, so its result returns to the calling activity. Any Throwable is
        // handed to CrashHandler.throwCustomCrash.
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(activity, CaptureActivity.class);
            activity.startActivityForResult(intent, 32768);
            Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
        } catch (Throwable e) {
            CrashHandler.throwCustomCrash(e);
        }
    }

    /**
     * 打开扫描界面
     *
     * @param fragment
     */
    public static void openCaptureFromFragment(Fragment fragment) {
        // Unlike openCaptureActivity, this uses startActivity, so no result comes back and no
        // transition is set. It also has no try-catch around the launch.
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        Intent intent = new Intent(APP.getAppContext(), CaptureActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * Returns null for empty input. Parsing is strict: a missing id, name, url or fileName throws
     * JSONException for the whole list, and a non-numeric id throws NumberFormatException. The
     * bookCatalog fields are optional and default to 0 or "".
     */
    public static final ArrayList<PushBook> parseBookList(String value) throws JSONException {

        if (StringUtil.isEmpty(value)) {
            return null;
        }

        JSONArray jsonArray = new JSONArray(value);

        ArrayList<PushBook> articleList = new ArrayList<PushBook>();

        int numArticle = jsonArray.length();

        for (int i = 0; i < numArticle; i++) {
            JSONObject obj = jsonArray.getJSONObject(i);

            if (obj == null)
                continue;

            PushBook bookHandler = new PushBook();

            bookHandler.id = Integer.parseInt(obj.getString("id"));
            bookHandler.name = obj.getString("name");
            bookHandler.url = obj.getString("url");
            bookHandler.fileName = obj.getString("fileName");

            JSONObject bookCatalog = obj.optJSONObject("bookCatalog");
            if (bookCatalog != null) {
                int bookType = bookCatalog.optInt("type");
                bookHandler.bookType = bookType;

                JSONObject data = bookCatalog.optJSONObject("data");
                if (data != null) {
                    int genreId = data.optInt("genreId");
                    String genreName = data.optString("genreName");
                    int orderId = data.optInt("orderId");
                    bookHandler.genreId = genreId;
                    bookHandler.genreName = genreName;
                    bookHandler.orderId = orderId;

                }
            }
            // Only entries with a book id and a download address can be fetched.
            if (bookHandler.id > 0 && !TextUtils.isEmpty(bookHandler.url)) {
                articleList.add(bookHandler);
            }
        }

        return articleList;
    }

    /**
     * Switches on the "action" extra. 1 opens the data url through ApkPackageUtil.openBrowser, and
     * 2 opens it as a web page that honours needStartBookShelf; both fall back to
     * URL_ONLINE_HOMEPAGE when the url key is absent. Codes 100 to 105 go to the handlers named by
     * the constants, and unknown codes are ignored. A missing or non-numeric action throws
     * NumberFormatException.
     */
    private static final void handleSplashWelcome(Activity activity, Bundle extras) throws JSONException {
        String value = extras.getString("action");
        String dataValue = extras.getString("data");
        boolean needStartBookShelf = extras.getBoolean("needStartBookShelf");
        int action = Integer.valueOf(value);
        switch (action) {
            case 1:
                JSONObject jdata = new JSONObject(dataValue);
                String dataurl = jdata.optString("url", URL.URL_ONLINE_HOMEPAGE);
                openBrowserUrl(activity, dataurl);
                break;

            case 2:
                jdata = new JSONObject(dataValue);
                String url = jdata.optString("url", URL.URL_ONLINE_HOMEPAGE);
                EntranceHelper.openWebPage(activity, url, needStartBookShelf, false, 0);
                break;
            case BookShelfActivityLauncher.ACTION_START_PLUGIN:
                startPlugin(activity);
                break;
            case BookShelfActivityLauncher.ACTION_OPEN_SHELF_PAGE:
                handleNoopPluginAction(activity);
                break;
            case BookShelfActivityLauncher.ACTION_OPEN_ENTRANCE:
                startEntranceActivity(activity);
                break;
            case BookShelfActivityLauncher.ACTION_OPEN_CAPTURE:
                openCaptureActivity(activity);
                break;
            case BookShelfActivityLauncher.ACTION_OPEN_BOOK_LIST:
                openBookListChannel(activity);
                break;
            case BookShelfActivityLauncher.ACTION_OPEN_LBS:
                handleNoopShelfAction(activity);
                break;

        }
    }

    /**
     * Dispatches a push or splash payload on the "action" extra, with "data" holding the JSON text
     * for most actions. Null extras return silently. JSON and number errors propagate to
     * handleIntent's catch.
     */
    private static final void handlePushReward(Activity activity, Bundle extras) throws JSONException {
        if (extras == null) {
            return;
        }
        LOG.D("push_reward_info", extras.toString());
        String value = extras.getString("action");
        String dataValue = extras.getString("data");
        LOG.D("push_reward_info", "data: " + dataValue);
        boolean needStartBookShelf = extras.getBoolean("needStartBookShelf");
        int action = Integer.parseInt(value);
        switch (action) {
            case 1:
                // The url is pulled from the payload by PushProtocolUtil.parseItemUrl and opened
                // through ApkPackageUtil.openBrowser.
                String dataurl = PushProtocolUtil.parseItemUrl(dataValue);
                openBrowserUrl(activity, dataurl);
                break;

            case 2:
                // The top-level url is tried first. When it is empty, data.url is used, for
                // example {"data":{"url":"u"}} gives "u". The homepage is the default only when
                // the nested object lacks a url. getJSONObject throws when there is no nested
                // "data", which ends the handling.
                JSONObject jdata = new JSONObject(dataValue);
                String url = jdata.optString("url", "");
                if (StringUtil.isNullOrEmpty(url)) {
                    jdata = jdata.getJSONObject("data");
                    if (jdata != null) {
                        url = jdata.optString("url", URL.URL_ONLINE_HOMEPAGE);
                    }
                }
                EntranceHelper.openWebPage(activity, url, needStartBookShelf, false, 0);
                break;
            case 4:
                //json格式
                //调用pluginUrlHandler
                PluginRely.invokeJavascriptActionDoCommend(dataValue);
                break;
            case 6:
                //json格式 {"tab":"bookshelf"}
                JSONObject tabJson = new JSONObject(dataValue);
                if (tabJson.has("tab")) {
                    jumpToTab(activity, tabJson.optString("tab"));
                }
                break;
            case 5:
                // Opens a book from a pushed url. If the url's bookId matches a shelf file that
                // exists, that file opens. Otherwise, if read history exists, the book resumes
                // from it. Otherwise it opens online. The breaks inside the nested ifs leave the
                // switch, so the online fallback runs only when both local routes fail.
                String bookUrl = parseUrlFromJson(dataValue);
                boolean isAutoBuy = false;
                String pushType = null;
                try {
                    JSONObject jdata1 = new JSONObject(dataValue);
                    // isAutoBuy is true only when "callback" is 1. pushType is "" when missing,
                    // which the isEmpty checks below treat as absent.
                    isAutoBuy = jdata1.optInt("callback") == 1;
                    pushType = jdata1.optString("pushType");
                } catch (JSONException e) {
                }
                if (TextUtils.isEmpty(bookUrl)) {
                    // do nothing
                } else {
                    // Both read-source fields are cleared before any open, so the book opened
                    // below starts with them null.
                    APP.mCurOpenReadFrom = null;
                    APP.mCurOpenReadBillboard = null;
                    Uri uri = Uri.parse(bookUrl);
                    String bookId = uri.getQueryParameter("bookId");
                    if (!TextUtils.isEmpty(bookId)) {
                        String bookFilePath = PluginRely.getBookItemFile(Integer.parseInt(bookId));
                        if (!TextUtils.isEmpty(bookFilePath) && FILE.isExist(bookFilePath)) {
                            Bundle latestReadBundle = new Bundle();
                            latestReadBundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, bookFilePath);
                            if (isAutoBuy && !TextUtils.isEmpty(pushType)) {
                                latestReadBundle.putString(Activity_BookBrowser_TXT.KEY_PUSH_TYPE, pushType);
                            }
                            // The push type is attached only for auto-buy pushes. The file path is
                            // passed under KEY_BOOK_PATH, and true is passed to openBook.
                            PluginRely.openBook(latestReadBundle, true);
                            break;
                        }
                        ReadHistoryModel latestReadInfo = PluginRely.getBookReadHistory(bookId);
                        if (latestReadInfo != null) {
                            Bundle bundle1 = new Bundle();
                            if (isAutoBuy && !TextUtils.isEmpty(pushType)) {
                                bundle1.putString(Activity_BookBrowser_TXT.KEY_PUSH_TYPE, pushType);
                            }
                            PluginRely.openBook(latestReadInfo, bundle1);
                            break;
                        }
                    }
                    // Online fallback: when auto-buy is set and both pushType and bookId are
                    // present, the book opens by id with the push type. Otherwise the raw url goes
                    // to requestReadUrl, which includes the case where the url has no bookId.
                    if (isAutoBuy && !TextUtils.isEmpty(pushType) && !TextUtils.isEmpty(bookId)) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString(Activity_BookBrowser_TXT.KEY_PUSH_TYPE, pushType);
                        BookOpener.openOnlineBook(Integer.parseInt(bookId), bundle1);
                    } else
                        BookOpener.requestReadUrl(bookUrl, "");
                }
                break;
            case -8:
                // A payload without a "data" object does nothing. A non-empty data.url is opened
                // first, and for type 6 the book handling below also runs, so one payload can open
                // two screens.
                JSONObject updateJson = new JSONObject(dataValue);
                JSONObject updateData = updateJson.optJSONObject("data");
                if (updateData != null) {
                    String pageUrl = updateData.optString("url", "");
                    if (!"".equals(pageUrl)) {
                        EntranceHelper.openOnlinePage(activity, pageUrl, false);
                    }
                    // 书籍更新推送：书架中有该书则打开对应章节，否则打开书籍详情
                    if (updateJson.optInt("type") == 6) {
                        // book_id and chapter_id default to 0 when absent. queryBookID then
                        // decides between opening the shelf book at the chapter, with an
                        // update_push click event, and opening the online detail page
                        // URL_BOOK_ONLINE_DETAIL followed by the id.
                        int updateBookId = updateData.optInt("book_id");
                        int updateChapterId = updateData.optInt("chapter_id");
                        BookItem updateItem = DBAdapter.getInstance().queryBookID(updateBookId);
                        if (updateItem != null) {
                            BookOpener.openBookAtChapter(updateItem, updateChapterId);
                            ArrayMap<String, String> eventMap = new ArrayMap<>();
                            eventMap.put("cli_res_type", "update_push");
                            PluginRely.clickEvent(eventMap, true, null);
                        } else {
                            String detailUrl = URL.URL_BOOK_ONLINE_DETAIL + updateBookId;
                            PageRouter.startPage(PluginRely.getCurrActivity(), detailUrl, null);
                        }
                    }
                }
                break;
            case -5:
                // An empty or missing url falls back to the market URL inside openUrlOrMarket.
                openUrlOrMarket(activity, new JSONObject(dataValue).optString("url", ""));
                break;
            case -4:
                startSoftDownload(activity, DownloadHelper.createInfoFromJson(new JSONObject(dataValue)));
                break;
            case -3:
                // The same data string is parsed again as shelf-push info, and its "type" selects
                // the action.
                handlePushType(activity, dataValue);
                break;

            default:
                break;
        }
    }
}
