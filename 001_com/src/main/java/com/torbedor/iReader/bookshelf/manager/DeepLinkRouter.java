/*
 * Turns incoming deep-link URIs into navigation inside the reader app and records where each
 * launch came from. handleSchemeUri is the main entry: it first dispatches on the full URI path
 * (open URL, book detail, add to shelf, read book, ad game, tab), then separately on the last path
 * segment for home-screen shortcuts and widgets. The private handlers each read their query
 * parameters through the shared name constants, open a page or book through the entrance, shelf
 * and plugin helpers, and then log a behaviour event. Most of these events carry a scheme version
 * read from package metadata. The static helpers for query parameters, metadata, trace parameters
 * and start-source tracking are also usable on their own, and the class holds no mutable state.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.BookShelfActivityLauncher;
import com.torbedor.iReader.core.serializedEpub.bean.OrderExt;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;
import com.torbedor.iReader.welfare.widget.WelfareAppWidgetHelper;
import com.torbedor.widge.widget.WelfareWidgetProvider;
import com.torbedor.widge.widget.WidgetUtil;

import app.readhistory.ReadHistoryDbAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless router: every member is static, and the public string constants double as the
 * query-parameter and path vocabulary shared with callers that build or inspect these URIs.
 */
public class DeepLinkRouter {
    // 通用路由协议参数
    public static final String bookIdParam = "bookid";
    /**
     * Query parameter names are matched case-sensitively by Uri.getQueryParameter, so mixed-case
     * names such as bookType and isTTS must be sent exactly as spelled here.
     */
    public static final String bookNameParam = "bookname";
    public static final String chapterIdParam = "chapid";
    public static final String traceIdParam = "traceid";

    public static final String fromParam = "from";
    /**
     * Only the literal value "1" for this parameter makes handleReadBook add the book to the
     * shelf; any other value or absence does not.
     */
    private static final String addShelfParam = "addshelf";
    public static final String typeParam = "type";

    public static final String pageIdParam = "pageid";
    public static final String urlParam = "url";
    public static final String closeBackParam = "closeback";
    public static final String backFromParam = "backfrom";

    public static final String actionParam = "action";
    public static final String bookTypeParam = "bookType";
    public static final String showTypeParam = "showType";

    /**
     * Read both by putStartSource, where "qr" and "tf_"-prefixed values choose the start source,
     * and by handleWidgetReadBook, which reports it as the tracked button.
     */
    public static final String launchTypeParam = "launchType";

    public static final String isTtsParam = "isTTS";
    public static final String bookPathParam = "bookPath";
    public static final String chapterIndexParam = "chapterIndex";
    public static final String readPositionParam = "readPosition";
    public static final String shortcutLabelParam = "shortcutLabel";
    public static final String tabParam = "tab";
    public static final String refNameParam = "refName";
    public static final String taskNameParam = "taskName";
    public static final String taskDescribeParam = "taskDescribe";
    public static final String taskStatusParam = "taskStatus";
    public static final String fromSourceParam = "fromSource";
    public static final String sceneCodeParam = "sceneCode";
    public static final String userTokenParam = "userToken";
    public static final String tokenParam = "token";
    public static final String originParam = "origin";
    public static final String extraParam = "extra";
    /**
     * Holds the same text as fromSourceParam, so either constant selects the same query parameter.
     */
    public static final String fromSourceKey = "fromSource";
    public static final String localFromSourceParam = "localfromsource";
    public static final String inviteCodeParam = "inviteCode";
    public static final String actIdParam = "actId";

    public static final String recommendBookParam = "recommend_book";
    public static final String welfareParam = "welfare";
    public static final String clearCacheParam = "clear_cache";
    public static final String removeComponentParam = "remove_component";

    /**
     * Not part of the path matching in this class; only isKnownScheme compares against it, through
     * schemeNames.
     */
    public static final String schemeName = "djireadertf";
    //兼容自定义协议
    public static final String customerSchemeName = "schemecustomer";
    /**
     * isKnownScheme accepts only these two exact scheme strings; customerSchemeName is
     * deliberately absent from this array, so a URI with that scheme reports as unknown.
     */
    public static final String[] schemeNames = {"ireader", schemeName};
    /**
     * Path constants carry a leading slash because they are compared against the whole
     * Uri.getPath() value in handleSchemeUri.
     */
    private static final String showDetailPath = "/showdetail";
    private static final String downloadBookPath = "/downloadbook";
    private static final String openUrlPath = "/openurl";
    private static final String openAdGamePath = "/openadgame";
    private static final String tabPath = "/tab";
    public static final String readBookPath = "/readbook";
    //裂变跳转
    public static final String jumpFissionPath = "jumpfission";
    public static final String widgetReadBookPath = "widgetreadbook";
    private static final String pverParam = "pver";

    /**
     * Appends each non-empty value as an extra "&name=value" pair and skips empty or null ones.
     * The url is expected to already contain a query, since nothing adds a "?". Callers pass the
     * from parameter as appKey, so it leaves as appkey. Example: url "D?bid=7", traceId "t1",
     * appKey "m", pageId "" gives "D?bid=7&appkey=m&traceid=t1".
     */
    private static String appendTraceParams(String traceId, String appKey, String pageId, String url) {
        if (!TextUtils.isEmpty(appKey)) {
            url += "&appkey=" + appKey;
        }
        if (!TextUtils.isEmpty(traceId)) {
            url += "&traceid=" + traceId;
        }
        if (!TextUtils.isEmpty(pageId)) {
            url += "&pageid=" + pageId;
        }
        return url;
    }

    /**
     * 记录入口来源
     */
    public static void putStartSource(JSONObject properties, Intent launchIntent) throws JSONException {
        // Only a readbook link counts as an external launch; any other path, or a null uri
        // (getUriPath returns ""), is recorded as an active start and returns before adding book
        // fields.
        final Uri uri = launchIntent.getData();
        if (!readBookPath.equals(getUriPath(uri))) {
            properties.put("start_source", "主动启动");
            return;
        }

        String bookId = getQueryParam(uri, bookIdParam);
        String chapterId = getQueryParam(uri, chapterIdParam);
        String launchType = getQueryParam(uri, launchTypeParam);

        // Book and chapter ids may be null when the link omits them; they are stored as given.
        properties.put("item_id", bookId);
        properties.put("chapters_id", chapterId);
        // A launchType of "qr" maps to the QR-code label, any "tf_"-prefixed value is stored
        // verbatim as the source, and everything else, including null, falls back to the generic
        // link label.
        if ("qr".equals(launchType)) {
            properties.put("start_source", "二维码启动");
        } else if (launchType != null && launchType.startsWith("tf_")) {
            properties.put("start_source", launchType);
        } else {
            properties.put("start_source", "链接启动");
        }
    }

    /**
     * Reads an int from the named package's manifest meta-data. It returns -1 both when the
     * package is not found (the exception is logged) and when the key is missing or meta-data is
     * absent, so callers cannot tell those cases apart.
     */
    public static int getMetaDataInt(String pkgName, String name) {
        try {
            PackageManager packageManager = APP.getAppContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null && metaData.containsKey(name)) {
                return metaData.getInt(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return -1;
    }

    /**
     * A null uri yields "", but a missing parameter on a real uri yields null from
     * getQueryParameter, so callers must handle both empty and null.
     */
    public static String getQueryParam(Uri uri, String paramName) {
        if (uri == null) {
            return "";
        }
        return uri.getQueryParameter(paramName);
    }

    /**
     * Returns "" for a null uri; a uri without a path can still yield null from getPath.
     */
    public static String getUriPath(Uri uri) {
        return uri == null ? "" : uri.getPath();
    }

    /**
     * Converts the metadata int to text for event maps, so a missing value is reported as "-1"
     * rather than omitted.
     */
    private static String getSchemeVersion() {
        return "" + getMetaDataInt("com.dorvadex.ddRead", "schemeVersion");
    }

    /**
     * 构建换量相关参数
     */
    private static String buildConvertParams(Uri uri) {
        // Builds a suffix of "&key=value" pairs, each added only when its source parameter is
        // present. Example: origin=alipay and sceneCode=abc give
        // "&fromSource=alipay_convert&convert_tag=abc". An empty result tells handleSchemeUri that
        // no exchange parameters exist.
        StringBuilder stringBuilder = new StringBuilder();
        String origin = uri.getQueryParameter(DeepLinkRouter.originParam);
        // Only the exact origin "alipay" adds the fromSource pair; other origins are ignored.
        if (!TextUtils.isEmpty(origin) && "alipay".equals(origin)) {
            LOG.I("换量", "scheme 协议拦截 --> 协议含有alipays:// 新增  &fromSource=alipay_convert");
            stringBuilder.append("&fromSource=alipay_convert");
        }
        String sceneCodeStr = uri.getQueryParameter(DeepLinkRouter.sceneCodeParam);
        if (!TextUtils.isEmpty(sceneCodeStr)) {
            //拼接convert_tag
            LOG.I("换量", "scheme 协议拦截 --> sceneCode ： " + sceneCodeStr);
            stringBuilder.append("&convert_tag=").append(sceneCodeStr);
        }
        String userTokenStr = uri.getQueryParameter(DeepLinkRouter.userTokenParam);
        if (!TextUtils.isEmpty(userTokenStr)) {
            //拼接user_token
            LOG.I("换量", "scheme 协议拦截 --> 含有 userToken");
            // The user token is appended as received; the caller masks it before logging the full
            // suffix.
            stringBuilder.append("&user_token=").append(userTokenStr);
        }
        return stringBuilder.toString();
    }

    // 只判断scheme是否是已知的scheme
    public static boolean isKnownScheme(String schemeParam) {
        // Null or empty input is rejected before the loop; the comparison is exact and
        // case-sensitive.
        if (TextUtils.isEmpty(schemeParam)) {
            return false;
        }
        for (int i = 0; i < schemeNames.length; i++) {
            if (schemeNames[i].equals(schemeParam)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否可以处理这个Intent
    public static boolean isIntentHandlerAvailable(String scheme) {
        Intent intent = new Intent("");
        PackageManager packageManager = APP.getAppContext().getPackageManager();

        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 0);
        return resolveInfo != null && resolveInfo.size() > 0;
    }

    private static void handleShowDetail(Uri uri) {

        // Every parameter may be null; only bookid gates the navigation and the event below.
        String bookId = uri.getQueryParameter(bookIdParam);
        String traceId = uri.getQueryParameter(traceIdParam);
        String from = uri.getQueryParameter(fromParam);
        String pageId = uri.getQueryParameter(pageIdParam);

        // getBooleanQueryParameter treats a missing parameter as the given false default, and any
        // present value other than "false" or "0" as true.
        boolean closeBack = uri.getBooleanQueryParameter(closeBackParam, false);
        boolean backFrom = uri.getBooleanQueryParameter(backFromParam, false);
        // Without a book id nothing is opened and no scm_detail event is sent.
        if (!TextUtils.isEmpty(bookId)) {
            String url = URL.URL_BOOK_ONLINE_DETAIL3 + bookId;
            // The from value travels as the appkey pair of the detail URL and is also passed as
            // the source to openWebPage.
            url = appendTraceParams(traceId, from, pageId, url);
            EntranceHelper.openWebPage(url, closeBack, backFrom, from, false);
            // 记录渠道和媒体
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(bookIdParam, bookId);
            hashMap.put("traceId", traceId);
            hashMap.put(fromParam, from);
            hashMap.put(pageIdParam, pageId);
            hashMap.put("schemeVersion", getSchemeVersion());
            BEvent.event("scm_detail", hashMap);
        }
    }

    private static void handleOpenUrl(Uri uri) {
        // The target URL arrives percent-encoded inside the url parameter and is decoded once here
        // before use.
        String url = Uri.decode(uri.getQueryParameter(urlParam));
        String urlType = uri.getQueryParameter(typeParam);
        // Fission jump links take a separate path: the decoded extra payload is stored, the invite
        // code is saved with "from_browser" as its source, and the page opens with no trace
        // parameters and no scm_bkstore event.
        if (!TextUtils.isEmpty(urlType) && urlType.equals(com.torbedor.iReader.tools.FissionTools.instance.getJumpType())) {
            LOG.APM_D("fission_scheme", uri.toString());
            String actId = uri.getQueryParameter(DeepLinkRouter.inviteCodeParam);
            com.torbedor.iReader.tools.FissionTools.instance.saveSchemeData(Uri.decode(uri.getQueryParameter(DeepLinkRouter.extraParam)));
            if (!TextUtils.isEmpty(actId)) {
                com.torbedor.iReader.tools.FissionTools.instance.saveInviteCode(actId, "from_browser");
            } else {
                LOG.APM_D("fission_event", "scheme 打开指定页面协议中，actId is empty");
            }
            EntranceHelper.openWebPage(url, false, false, "", false);
            return;
        }
        String traceId = uri.getQueryParameter(traceIdParam);
        String from = uri.getQueryParameter(fromParam);
        String pageId = uri.getQueryParameter(pageIdParam);

        // Trace parameters are added before the flags are read, so both opening branches below
        // receive the extended URL.
        url = appendTraceParams(traceId, from, pageId, url);
        boolean closeBack = uri.getBooleanQueryParameter(closeBackParam, false);
        boolean backFrom = uri.getBooleanQueryParameter(backFromParam, false);

        // A plain link with neither close-back nor back-from set opens inside the current
        // activity; any flag, or an empty URL, goes through openWebPage so the flags can take
        // effect.
        if (!TextUtils.isEmpty(url) && !closeBack && !backFrom) {
            EntranceHelper.openUrlInActivity(APP.getCurrActivity(), url);
        } else {
            EntranceHelper.openWebPage(url, closeBack, backFrom, from, false);
        }

        // 记录渠道和媒体
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("traceId", traceId);
        hashMap.put(fromParam, from);
        hashMap.put(pageIdParam, pageId);
        hashMap.put("schemeVersion", getSchemeVersion());
        BEvent.event("scm_bkstore", hashMap);
    }

    /**
     * 裂变-自定义scheme 跳转
     * <p>
     * 协议路径格式：
     * 只需要predictUrl  跳转页面+外链打开      --->   customerSchemeName://jumpfission?url=Uri.encode(predictUrl)
     * 只需要localfromsource  本地页面      --> customerSchemeName://jumpfission?localfromsource=Uri.encode(jumpType)
     * predictUrl+localfromsource  跳转页面+外链打开   --> customerSchemeName://jumpfission?url=Uri.encode(predictUrl)&localfromsource=Uri.encode(jumpType)
     */
    public static void handleJumpFission(Uri uri) {
        // Unlike the private handlers, this public method checks for null itself and silently
        // ignores URIs whose last path segment is missing or is not jumpfission.
        if (null == uri) {
            return;
        }
        String lastPathSegment = uri.getLastPathSegment();
        if (TextUtils.isEmpty(lastPathSegment)) {
            return;
        }
        if (lastPathSegment.equals(jumpFissionPath)) {
            String predictUrl = uri.getQueryParameter(DeepLinkRouter.urlParam);
            String local = uri.getQueryParameter(DeepLinkRouter.localFromSourceParam);
            String actId = uri.getQueryParameter(DeepLinkRouter.inviteCodeParam);
            String extra = uri.getQueryParameter(DeepLinkRouter.extraParam);
            com.torbedor.iReader.tools.FissionTools.FissionState state = com.torbedor.iReader.tools.FissionTools.instance;
            // The extra payload is stored before the invite code so both are saved by the time any
            // page opens; a missing extra is still passed through Uri.decode.
            state.saveSchemeData(Uri.decode(extra));
            if (!TextUtils.isEmpty(actId)) {
                // The localfromsource value becomes the invite code's recorded source, so the same
                // code can be attributed to different entry points.
                state.saveInviteCode(actId, local);
            } else {
                LOG.APM_D("fission_event", "自定义scheme 打开指定页面协议中，inviteCode is empty");
            }
            predictUrl = Uri.decode(predictUrl);
            // With no target URL the welfare tab on the bookshelf screen is opened instead.
            if (!TextUtils.isEmpty(predictUrl)) {
                EntranceHelper.openWebPage(predictUrl, false, false, "", false);
            } else {
                BookShelfActivityLauncher.jumpToTab(APP.getCurrActivity(), DeepLinkRouter.welfareParam);
            }
            LOG.APM_D("fission_customer_scheme", "真正触发跳转,来自：" + local + "--> 当前邀请码：" + actId);
        }
    }

    private static void handleDownloadBook(Uri uri) {
        // A net type of -1 is treated as offline: the toast is shown and the method returns before
        // any event is logged or shelf change made.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        String bookId = uri.getQueryParameter(bookIdParam);
        String traceId = uri.getQueryParameter(traceIdParam);
        String from = uri.getQueryParameter(fromParam);
        String pageId = uri.getQueryParameter(pageIdParam);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("traceId", traceId);
        hashMap.put(fromParam, from);
        hashMap.put(bookIdParam, bookId);
        hashMap.put(pageIdParam, pageId);
        hashMap.put("schemeVersion", getSchemeVersion());
        // The scm_dlbook event is sent before the add, so it is recorded even when the book id is
        // missing or not numeric.
        BEvent.event("scm_dlbook", hashMap);

        // A non-numeric book id makes parseInt throw; the catch only prints it, so the shelf is
        // left unchanged.
        if (!TextUtils.isEmpty(bookId)) {
            try {
                PluginRely.addToBookShelf(Integer.parseInt(bookId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void handleReadBook(Uri uri) {
        try {
            String bookIdParamValue = uri.getQueryParameter(bookIdParam);

            String bookNameParamValue = uri.getQueryParameter(bookNameParam);
            String chapterIdParamValue = uri.getQueryParameter(chapterIdParam);
            String traceIdParamValue = uri.getQueryParameter(traceIdParam);
            String fromParamValue = uri.getQueryParameter(fromParam);
            String pageIdParamValue = uri.getQueryParameter(pageIdParam);
            String typeParamValue = uri.getQueryParameter(typeParam);
            String addShelfParamValue = uri.getQueryParameter(addShelfParam);

            // Both bookid and type must be numeric; a missing or malformed value throws here, the
            // outer catch swallows it, and neither the book nor the scm_rdbook event happens.
            int bookId = Integer.valueOf(bookIdParamValue);
            int type = Integer.parseInt(typeParamValue);
            // A link without a chapter id starts from chapter "1".
            if (TextUtils.isEmpty(chapterIdParamValue)) {
                chapterIdParamValue = "1";
            }

            // The button-info URL carries the source, book and chapter ids, then gets the trace
            // pairs appended, so it already has the query that appendTraceParams expects.
            String url = URL.URL_BUTTONINFO + "?source=scm&bid=" + bookIdParamValue + "&cid=" + chapterIdParamValue;
            url = appendTraceParams(traceIdParamValue, fromParamValue, pageIdParamValue, url);
            Bundle bundle = new Bundle();
            // The bundle forwards source, from, trace and page ids to the reader so later orders
            // can be attributed to this link.
            bundle.putString(Activity_BookBrowser_TXT.EXTRA_SOURCE, "scm");
            bundle.putString(OrderExt.INTENT_EXTRA_FROM, fromParamValue);
            bundle.putString(OrderExt.INTENT_EXTRA_TRACE, traceIdParamValue);
            bundle.putString(OrderExt.INTENT_EXTRA_PAGE, pageIdParamValue);

            // The add-to-shelf flag is true only when addshelf is exactly "1".
            BookShelfActions.openBook(bookId, bookNameParamValue, type, url, "1".equals(addShelfParamValue), bundle);

            // 记录渠道和媒体
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("traceId", traceIdParamValue);
            hashMap.put(fromParam, fromParamValue);
            hashMap.put(bookIdParam, bookIdParamValue);
            hashMap.put(pageIdParam, pageIdParamValue);
            hashMap.put("schemeVersion", getSchemeVersion());
            BEvent.event("scm_rdbook", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleWidgetReadBook(Activity activity, Uri uri) {
        try {
            String bookIdParamValue = uri.getQueryParameter(bookIdParam);

            String bookNameParamValue = uri.getQueryParameter(bookNameParam);
            String chapterIdParamValue = uri.getQueryParameter(chapterIdParam);
            String fromParamValue = uri.getQueryParameter(fromParam);
            String typeParamValue = uri.getQueryParameter(typeParam);
            // Book id and type must both parse, otherwise the outer catch ends the handler without
            // tracking or navigation.
            int bookId = Integer.valueOf(bookIdParamValue);
            int type = Integer.parseInt(typeParamValue);

            boolean isTTS = "true".equals(uri.getQueryParameter(isTtsParam));
            String launchType = uri.getQueryParameter(launchTypeParam);

            String chapterIndexStr = uri.getQueryParameter(chapterIndexParam);
            String position = uri.getQueryParameter(readPositionParam);
            String bookPath = uri.getQueryParameter(bookPathParam);
            // A missing or malformed chapterIndex keeps the default 0 instead of aborting, because
            // its parse failure is caught separately.
            int chapterIndex = 0;
            try {
                chapterIndex = Integer.parseInt(chapterIndexStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            boolean hasChapterId = !TextUtils.isEmpty(chapterIdParamValue);

            try {
                // Tracking sits in its own try so a failure to build or send the event never
                // blocks the navigation below.
                JSONObject properties = new JSONObject();
                properties.put("position", "系统桌面");
                properties.put("content", "点击推书组件");
                properties.put("button", launchType);
                properties.put("book_id", bookIdParamValue);
                properties.put("item_id", bookIdParamValue);

                SensorsDataHelper.trackWithPageCheck("click_Item", properties);
            } catch (Exception ignored) {
            }

            // A book id of 0 or less marks an empty widget; it sends the user to the bookstore tab
            // unless the shelf guide is showing, and nothing else happens.
            if (bookId <= 0) {  //说明是空组件   进入书城
                if (!GlobalFieldRely.isShowShelfGuide) {
                    BookShelfActivityLauncher.jumpToTab(activity, "bookstore");
                }
                return;
            }

            // TTS links prefer the local copy: with a book record whose file exists, the listen
            // screen opens from its saved position; otherwise the book is opened online first.
            if (isTTS) {
                BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId, 24);
                String coverPath = null;
                if (bookItem != null) {
                    coverPath = PATH.getBookCoverPath(bookItem.mFile);
                }
                // A missing record or a missing file both fall to the online path; the static flag
                // tells later code to start TTS once that open succeeds.
                if (bookItem == null || !FILE.isExist(bookItem.mFile)) {
                    // 本地没有书， 构建桌面组件TTS 跳转关键参数
                    WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                    Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(bookPath)) {
                        bundle.putString(Activity_BookBrowser_TXT.EXTRA_BOOK_PATH, bookPath);
                    }
                    bundle.putInt(Activity_BookBrowser_TXT.EXTRA_CHAPTER_INDEX, chapterIndex);
                    bundle.putString(Activity_BookBrowser_TXT.EXTRA_READ_POSITION, position);
                    BookOpener.openOnlineBook(bookId, bundle);
                    return;
                }
                // When there is no local cover file, a cover URL is built from the book id
                // instead.
                if (TextUtils.isEmpty(coverPath) || !FILE.isExist(coverPath)) {
                    coverPath = BookshelfSyncManager.buildCoverUrl(0, bookId);
                }
                // The TTS bean takes id, file, position, chapter index and chapter name from the
                // stored record, not from the link, so the link's chapterIndex and readPosition
                // are not used on this path.
                TTSSaveBean saveBean = UtilTools.createTTSBean(bookItem.mBookID, bookItem.mFile, bookItem.mReadPosition, bookItem.mCurChapIndex, bookItem.mCurChapName, false, coverPath);
                Bundle bundle = new Bundle();
                bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
                bundle.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
                // The server read position is to be synced, and the local read time goes along as
                // the stamp to compare against.
                bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, bookItem.mReadTime);
                TTSEntryUtils.entryTTSPlayScreen(saveBean, true, true, bundle);
            } else if (26 == type) {
                Intent intent = new Intent(activity, ClubPlayerActivity.class);
                intent.putExtra("reqType", type);
                intent.putExtra("albumId", bookId);
                intent.putExtra("isPlay", true);
                intent.putExtra("plugin_version", 0);
                intent.putExtra("FilePath", bookPath);
                intent.putExtra("newActivity", true);
                PageRouter.startPage(activity, PageRouter.buildPluginUrl("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", intent.getExtras());
            } else {
                // All other types open the book online, handing over the optional local path, the
                // chapter index (0 by default) and the raw read position string.
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(bookPath)) {
                    bundle.putString(Activity_BookBrowser_TXT.EXTRA_BOOK_PATH, bookPath);
                }
                bundle.putInt(Activity_BookBrowser_TXT.EXTRA_CHAPTER_INDEX, chapterIndex);
                bundle.putString(Activity_BookBrowser_TXT.EXTRA_READ_POSITION, position);
                BookOpener.openOnlineBook(bookId, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleSchemeUri(Activity activity, Uri schemeUri) {
        // A URI with no path does nothing at all, including the shortcut checks further down.
        String path = schemeUri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // First stage: exact path matches, at most one branch runs. The second stage below still
        // runs afterwards, keyed on the last path segment.
        if (path.equals(openUrlPath)) { // 打开一个指定URL
            handleOpenUrl(schemeUri);
        } else if (path.equals(showDetailPath)) { // 打开一本书的详情页
            handleShowDetail(schemeUri);
        } else if (path.equals(downloadBookPath)) { // 加入书架
            handleDownloadBook(schemeUri);
        } else if (path.equals(readBookPath)) { // 阅读一本书
            handleReadBook(schemeUri);
        } else if (path.equals(openAdGamePath)) { // 打开免费游戏
            // The raw query string is forwarded as the target to open, with no bundle.
            PluginRely.startActivityOrFragment(APP.getCurrActivity(), schemeUri.getQuery(), null);
        } else if (path.equals(tabPath) && TextUtils.equals("tab", schemeUri.getLastPathSegment())) { // 打开指定tab
            String tab = schemeUri.getQueryParameter(tabParam);
            String urlType = schemeUri.getQueryParameter(typeParam);
            String action = schemeUri.getQueryParameter(actionParam);
            LOG.I("换量", "scheme 协议拦截 --> tab  : " + tab);

            // Inside the tab branch, precedence is exchange parameters first, then an action, then
            // the fission types; only the first that applies chooses how the tab is opened.
            String appendUrlParams = DeepLinkRouter.buildConvertParams(schemeUri);
            // The user_token value is replaced by *** before logging, so the token does not reach
            // the log.
            LOG.I("换量", "scheme 协议拦截 --> 拼接后参数  : " + appendUrlParams.replaceAll("user_token=[^&]*", "user_token=***"));
            if (!TextUtils.isEmpty(appendUrlParams)) {
                Bundle bundle = new Bundle();
                // The whole exchange suffix is handed to the tab in one bundle string for the
                // welfare page to append.
                bundle.putString("param_welfare_page_token", appendUrlParams);
                BookShelfActivityLauncher.jumpToTabWithBundle(activity, tab, bundle);
            } else if (!TextUtils.isEmpty(action)) {
                WelfareWidgetProvider.log("scheme 收到协议 ： " + schemeUri.toString());
                if (action.equals("doWelfareTask")) {
                    String refName = schemeUri.getQueryParameter(refNameParam);
                    String taskName = schemeUri.getQueryParameter(taskNameParam);
                    String taskDescribe = schemeUri.getQueryParameter(taskDescribeParam);
                    String taskStatus = schemeUri.getQueryParameter(taskStatusParam);
                    try {
                        // refName and the fixed widget source are cached for the H5 page under
                        // widgetInfo; a JSON failure skips the cache but the tab still opens.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("refName", refName);
                        jsonObject.put("fromSource", "widget");
                        String requestStr = jsonObject.toString();
                        WelfareAppWidgetHelper.cacheH5Data("widgetInfo", jsonObject.toString());
                        WelfareWidgetProvider.log("json 序列化结果 ： " + requestStr);
                    } catch (Exception e) {
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("param_welfare_page_widget_do_task", action);
                    // The bundle asks the welfare tab to run the task action and not to refresh on
                    // this entry.
                    bundle.putBoolean("param_welfare_hot_not_refresh", true);
                    WelfareAppWidgetHelper.clickWidgetTaskEvent("desktop_task", taskName, taskDescribe, taskStatus, "桌面助手页");

                    BookShelfActivityLauncher.jumpToTabWithBundle(activity, tab, bundle);
                    WelfareWidgetProvider.log("当前是否登陆  >>>>> " + PluginRely.isLoginSuccess());
                    // Login is requested only after the tab opens, and only when the user is not
                    // logged in.
                    if (!PluginRely.isLoginSuccess()) {
                        PluginRely.loginIfNeed(PluginRely.getCurrActivity(), null);
                    }
                } else if (action.equals("openBook")) {
                    String bookType = schemeUri.getQueryParameter(bookTypeParam);
                    String taskName = schemeUri.getQueryParameter(taskNameParam);
                    String taskDescribe = schemeUri.getQueryParameter(taskDescribeParam);
                    String taskStatus = schemeUri.getQueryParameter(taskStatusParam);
                    LOG.D("widget_welfare", "scheme 解析 bookType : " + bookType);

                    // bookType must be numeric: parseInt has no catch here, so a non-numeric value
                    // propagates to the caller. Without bookType nothing opens, but the click
                    // event below is still sent.
                    if (!TextUtils.isEmpty(bookType)) { // 阅读本地化逻辑
                        String readOrTingHistory = Util.getReadOrTingHistroy(Integer.parseInt(bookType));
                        LOG.D("widget_welfare", "查询本地阅读记录 : " + readOrTingHistory);
                        // An existing read or listen history record reopens that book; without one
                        // the user lands on the bookstore tab.
                        if (!TextUtils.isEmpty(readOrTingHistory)) {
                            Util.openBookByType(Integer.parseInt(bookType), readOrTingHistory);
                        } else {
                            BookShelfActivityLauncher.jumpToTab(activity, "bookstore");
                        }
                    }
                    WelfareAppWidgetHelper.clickWidgetTaskEvent("desktop_task", taskName, taskDescribe, taskStatus, "桌面助手页");
                } else if (action.equals("withdrawal")) {
                    // Nothing happens, not even the click event, when there is no current
                    // activity. Logged-in users go straight to the withdrawal page, others to the
                    // requested tab.
                    if (null != APP.getCurrActivity()) {
                        if (!WelfareAppWidgetHelper.isLogin()) {
                            BookShelfActivityLauncher.jumpToTab(activity, tab);
                        } else {
                            Util.jumpToWithdrawalPage(APP.getCurrActivity());
                        }
                        WelfareAppWidgetHelper.clickWidgetTaskEvent("desktop_cash", "", "", "", "桌面助手页");
                    }
                } else {
                    BookShelfActivityLauncher.jumpToTab(activity, tab);
                }
            } else {
                // A fission jump type stores the decoded extra and the invite code; a commutation
                // type logs an event and stores the whole URI string instead. In every case the
                // tab is opened afterwards.
                if (!TextUtils.isEmpty(urlType) && urlType.equals(com.torbedor.iReader.tools.FissionTools.instance.getJumpType())) {
                    String actId = schemeUri.getQueryParameter(DeepLinkRouter.inviteCodeParam);
                    String extra = schemeUri.getQueryParameter(DeepLinkRouter.extraParam);
                    LOG.APM_D("fission_scheme", "tab scheme协议获取到的：" + schemeUri.toString());
                    com.torbedor.iReader.tools.FissionTools.instance.saveSchemeData(Uri.decode(extra));
                    if (!TextUtils.isEmpty(actId)) {
                        com.torbedor.iReader.tools.FissionTools.instance.saveInviteCode(actId, "from_browser");
                    } else {
                        LOG.APM_D("fission_event", "scheme 打开指定页面协议中，actId is empty");
                    }
                } else if (!TextUtils.isEmpty(urlType) && urlType.equals(com.torbedor.iReader.tools.FissionTools.instance.getCommutationType())) {
                    LOG.APM_D("fission_scheme", "tab scheme协议获取到的：" + schemeUri.toString());
                    SensorsDataHelper.trackWithPageCheck("task_commutation", new JSONObject());
                    com.torbedor.iReader.tools.FissionTools.instance.saveSchemeData(schemeUri.toString());
                }
                BookShelfActivityLauncher.jumpToTab(activity, tab);
            }
        }

        // Android long press support
        String label = schemeUri.getQueryParameter(shortcutLabelParam);
        // Second stage: shortcut and widget URIs are matched on the last path segment. It runs
        // even when a path branch above already ran, so the two sets must not overlap.
        String lastPathSegment = schemeUri.getLastPathSegment();
        if (TextUtils.equals(lastPathSegment, recommendBookParam)) {
            String bookPath = schemeUri.getQueryParameter(bookPathParam);
            String bookId = schemeUri.getQueryParameter(bookIdParam);
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "recommend_book,bookId:" + bookId + ",bookPath:" + bookPath);
            }
            // Fallback order for a recommended book: the latest read-history record, then an
            // existing local file at bookPath, then opening by id, and finally the bookstore tab
            // when neither is given.
            ReadHistoryModel lastReadByBook = null;
            if (!TextUtils.isEmpty(bookId)) {
                lastReadByBook = ReadHistoryDbAdapter.getInstance().getLastReadByBook(bookId);
            }
            if (null != lastReadByBook) {
                PluginRely.openBook(lastReadByBook);
            } else if (!TextUtils.isEmpty(bookPath) && FILE.isExist(bookPath)) {
                PluginRely.openBook(bookPath, true);
            } else if (!TextUtils.isEmpty(bookId)) {
                BookOpener.openBookById(bookId, null);
            } else {
                BookShelfActivityLauncher.jumpToTab(activity, "bookstore");
            }
            reportShortcutClick(label);
        } else if (TextUtils.equals(lastPathSegment, welfareParam)) {
            String url = schemeUri.getQueryParameter(urlParam);
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "welfare,url:" + url);
            }
            // A missing url, or a url equal to the literal "welfare", opens the welfare tab;
            // anything else is routed as a page URL with no bundle.
            if (TextUtils.isEmpty(url) || TextUtils.equals(url, welfareParam)) { // 兼容不带url参数的scheme
                BookShelfActivityLauncher.jumpToTab(activity, welfareParam);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("newActivity", true);
                PageRouter.startPage(activity, url, null);
            }
            reportShortcutClick(label);
        } else if (TextUtils.equals(lastPathSegment, clearCacheParam)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "clear_cache");
            }
            // The cache-clearing screen opens only from an ActivityBase host; in any other
            // activity nothing opens, but the click is still reported.
            if (activity instanceof ActivityBase) {
                ((ActivityBase) activity).getCoverFragmentManager().startFragment(new ClearCacheFragment());
            }
            reportShortcutClick(label);
        } else if (TextUtils.equals(lastPathSegment, widgetReadBookPath)) {
            // Widget book links report their own tracking inside the handler, so no shortcut click
            // is reported here.
            handleWidgetReadBook(activity, schemeUri);
        } else if (TextUtils.equals(lastPathSegment, removeComponentParam)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "remove_component");
            }
            Bundle bundle = new Bundle();
            // An empty bundle is passed as the page arguments for the component-removal help page.
            PluginRely.startActivityOrFragment(activity, URL.URL_HOW_TO_REMOVE_COMPONENT, bundle);
            reportShortcutClick(label);
        }
    }

    public static void reportShortcutClick(String content) {
        // A missing label becomes "", so the button property is always present.
        if (content == null) {
            content = "";
        }
        JSONObject properties = new JSONObject();
        // A JSON failure is ignored; the event is still logged and sent with whatever properties
        // were added.
        try {
            properties.put("position", "系统桌面");
            properties.put("content", "系统桌面长按图标");
            properties.put("button", content);
        } catch (JSONException e) {
        }
        LOG.E("test_log", properties.toString());
        MineRely.sensorsTrack("click_Item", properties);
    }
}
