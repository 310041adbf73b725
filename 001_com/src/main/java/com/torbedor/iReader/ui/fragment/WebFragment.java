/*
 * Hosts one web page inside a cover view that holds a pull-to-refresh progress web view and an
 * optional toolbar, and serves as that web view's URL interceptor, JavaScript action listener and
 * account-change callback. onCreateView reads the argument bundle, adds extra query parameters to
 * welfare-page URLs, wires the cover view, refresh listener and toolbar, and loads the URL unless
 * loading is deferred to onResume. shouldInterceptUrl decides for each navigation whether to route
 * to a native page, open a new WebFragment or let the web view load in place. Activity results and
 * received broadcasts are fed back into the page by reloading it or calling its JavaScript. The
 * currentUrl, pendingClearHistory and loginSuccess fields carry state between the load methods,
 * the web-view event listener and onResume, and onDestroy tears down the web view and the download
 * thread.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Entrance.WeixinEntranceHandler;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppSessionHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.online.ui.OnlineCoverView;
import com.torbedor.iReader.online.ui.ProgressWebView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.JsCaller;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.NestedScrollWebView;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TextMenu;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;
import com.torbedor.iReader.uploadicon.UploadIconHelper;
import com.torbedor.iReader.welfare.widget.WelfareAppWidgetHelper;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.privilege.TtsFreeDurationManager;
import app.eyecare.PermissionUtils;
import app.voice.AudioPlayEntryUtils;
import app.welfare.ThirdWelfareManager;
import app.newuser.NewUserDialogHelper;
import com.torbedor.iReader.core.fee.FeeRequestHandler;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.thirdAuthor.PayHelper;
import report.ReportTracker;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONObject;

public class WebFragment extends BaseFragment implements ProgressWebView.UrlInterceptor, JavascriptAction.JavascriptActionListener, IAccountChangeCallback {
    /**
     * Read from the arguments with a default of true. With the title hidden in an immersive window
     * it adds the status bar height as top padding to the cover view; when false and no toolbar is
     * visible, the refresh spinner is offset instead.
     */
    private boolean needHandleImmersive;
    private boolean showTitle = true;
    private boolean showLeftBtn = true;
    /**
     * Only when this is set does message 910030 scroll the page to the top or reload the start
     * URL; otherwise that message goes to the base handling.
     */
    private boolean needHandleNviMsg = false;
    /**
     * Read in onAttach, which runs before onCreateView. When true, onCreateView skips the first
     * load and onResume performs it, once, guarded by hasLoadedUrl.
     */
    private boolean loadDataOnVisible = false;
    /**
     * Set by loadUrlWithCover and loadPostData so the deferred load in onResume happens only once.
     */
    private boolean hasLoadedUrl = false;
    private boolean isResumed = false;
    /**
     * Set by every explicit load. Whichever of the start event (0) or finish event (3) arrives
     * first clears it and clears the web view history, so back navigation cannot return to the
     * page shown before the load.
     */
    private boolean pendingClearHistory;
    /**
     * False from the start event (0) until the finish event (3) of the page loading in the main
     * web view.
     */
    public boolean isPageFinished = false;
    /**
     * Page name taken from the "event_parameter_page" argument, defaulting to "none"; onResume
     * copies it into mPage and compares it with a fixed page name to decide on a JavaScript
     * interface reset.
     */
    private String eventPage = "none";
    /**
     * Background thread created by downloadHtmlPages and quit in onDestroy.
     */
    private HandlerThread t;
    /**
     * Runs on thread t. Message 1 fetches one URL; message 2 is only a marker whose presence in
     * the queue makes IntroUpdateListener drop results.
     */
    private Handler downloadHandler;
    /**
     * Last URL handed to loadUrlNow, loadPostData or loadUrl2; callUploadIconResult reloads it
     * when the page registered no upload callback.
     */
    public String currentUrl;
    private OnlineCoverView coverView;
    private CustomWebView webView;
    private ProgressWebView progressWebView;
    private NestedScrollWebView nestedWebView;
    private ZYToolbar toolbar;
    protected TextMenu textMenu;
    public static final String KEY_URL = "url";
    public static final String KEY_POST_DATA = "postData";
    public static final String KEY_SHOW_TITLE = "isShowTitle";
    public static final String KEY_SHOW_LEFT_BTN = "isShowLeftBtn";
    public static final String KEY_LOCAL_CHAPTER_TAIL = "localChapterTail";
    public static final String KEY_ENABLE_PULL = "isEnablePull";
    public static final String KEY_RIGHT_STR = "rightStr";
    public static final String KEY_HIDE_RIGHT_ICON = "hideRightIcon";
    public static final String KEY_IS_LOAD = "isload";
    public static final String KEY_IS_LOAD_ON_RESUME = "isloadOnResume";
    public static final String KEY_NEED_HANDLE_NVI_MSG = "needHandleNviAgainMsg";
    public static final String KEY_NEED_HANDLE_IMMERSIVE = "needHandleImmersive";
    public static final String KEY_LOAD_DATA_ON_VISIBLE = "loadDataOnVisible";
    public static final String KEY_IS_HOME_PAGE = "isHomePage";
    public static final String KEY_ENABLE_GESTURE = "isEnableGuesture";
    public static final String TAG = "WebFragment";
    /**
     * The literal 1 and 2 used in downloadHtmlPages and the refresh listener are these two codes.
     */
    private static final int MSG_DOWNLOAD_HTML = 1;
    private static final int MSG_STOP_DOWNLOAD = 2;
    private boolean hasArguments;
    private boolean loadOnCreate;
    private boolean localChapterTail;
    /**
     * Start URL from the arguments, possibly extended with welfare parameters in onCreateView. It
     * is also the key returned by getKey, the source of getPageKey and the URL reloaded by message
     * 910030; setUrlAndLoad replaces it.
     */
    private String url;
    private String pageTitle;
    private boolean isHomePage;
    private final String sourceType = "1";
    /**
     * Set after a successful request-8451 result; the next onResume appends "&loginSuccess=1" to
     * the URL it resumes and then resets the flag.
     */
    private boolean loginSuccess;
    /**
     * Wall-clock start time, reported as "begintime" by reportStayTime.
     */
    private long startTimeStamp = 0;
    /**
     * Elapsed-realtime start; reportStayTime subtracts it from the current elapsed realtime, which
     * keeps counting during deep sleep and is unaffected by changes to the wall clock.
     */
    private long startElapsedTime = 0;
    /**
     * True when the URL contains "&isClose=1" or the "isClose" argument is set. It is passed to
     * the cover view, and it makes the cover's back option finish this fragment instead of
     * forwarding back to the activity.
     */
    private boolean isClosable = false;
    /**
     * Sent with messages 614 and 615 in onActivityResult; set to 2 when a result carries a
     * non-empty "pay_result".
     */
    protected int payState;
    protected int payMode;
    /**
     * Set by openLogin so that the request-28672 result opens the shop page rather than running
     * the page's JavaScript action.
     */
    private boolean isLoginPending;
    private boolean isGestureEnabled = true;
    /**
     * Only stored and returned through the account-change accessors below.
     */
    private boolean accountChangeHandled = false;

    public final static String KEY_HIDE_LISTEN_FLOAT_WINDOW = "hide_listen_float_window";
    /**
     * When true, this fragment's screen name is added to the float-window filter in onCreateView
     * and onStart and removed again in onPause and onDestroy.
     */
    private boolean hideListenFloatWindow;
    /**
     * Set by onAfterAccountChange and consumed by onResume, which for a home page then resolves a
     * fresh URL through AppSessionHelper.
     */
    private boolean accountChanged;
    /**
     * When non-empty, the initial load, loadUrlNow and pull-to-refresh all POST its bytes instead
     * of issuing a GET.
     */
    private String postData;

    /**
     * 是否是特权页面
     */
    private boolean isVipPage;

    /**
     * 是否触发过购买
     */
    private boolean isTriggerPay;

    private String appendUsrParam(String url) {
        if (!isHttpUrl(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri != null) {
            if (TextUtils.isEmpty(uri.getQueryParameter("usr"))) {
                LOG.I("common_reyun", "当前福利页链接中j号为null，loadUrl更新重新设置j号");
                String jHao = PluginRely.getUserName();
                LOG.I("common_reyun", "当前福利页链接中j号为null，loadUrl更新最新j号 ：" + jHao);
                String newUrl = null;
                if (!TextUtils.isEmpty(jHao)) {
                    LOG.I("common_reyun", "通过 PluginRely.getUserName() loadUrl更新获取usr ：" + jHao);
                    Uri.Builder builder = uri.buildUpon();
                    if (builder != null) {
                        // The query is cleared and every parameter except usr is added back, so an
                        // existing empty usr is replaced rather than duplicated.
                        builder.clearQuery();
                        Set<String> names = uri.getQueryParameterNames();
                        for (String name : names) {
                            if (!"usr".equals(name)) {
                                builder.appendQueryParameter(name, uri.getQueryParameter(name));
                            }
                        }
                        builder.appendQueryParameter("usr", jHao);
                        newUrl = builder.toString();
                    }
                }
                // newUrl stays null when the user name is empty, so the original URL is returned.
                if (!TextUtils.isEmpty(newUrl) && newUrl.startsWith("http")) {
                    return newUrl;
                }
            }
        }
        return url;
    }

    public static WebFragment newInstance(Bundle args) {
        WebFragment f = new WebFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Only KEY_URL is set, so onCreateView applies its defaults: title and left button shown, pull
     * enabled, load on create. Because arguments exist, hasArguments becomes true and the home
     * menu is hidden.
     */
    public static WebFragment newInstanceWithUrl(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        return newInstance(args);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            // Icon upload finished: the progress dialog is hidden, a toast is shown only when no
            // JavaScript upload callback is registered, and a null slide URL is replaced by ""
            // before it is passed to callUploadIconResult.
            case 8100:
                APP.hideProgressDialog();
                if (TextUtils.isEmpty(UploadIconHelper.uploadCallback)) {
                    APP.showToast(APP.getString(R.string.upload_icon_msg_succ));
                }
                String slideUrl = (String) msg.obj;
                if (null == slideUrl) {
                    slideUrl = "";
                }
                callUploadIconResult(slideUrl);
                break;
            // Both of these codes call a page function and still pass the message on to the base
            // handling.
            case 220000:
                JsCaller.callJs(webView, "javascript:cancle()");
                result = false;
                break;
            case 220001:
                JsCaller.callJs(webView, "javascript:success()");
                result = false;
                break;
            // Consumed only for fragments created with KEY_NEED_HANDLE_NVI_MSG. A scrolled page
            // scrolls smoothly back to the top; a page already at the top is reloaded from the
            // start URL.
            case 910030:
                if (needHandleNviMsg) {
                    if (webView.getScrollY() != 0) {
                        webView.smoothScrollToTop();
                    } else {
                        loadUrlWithCover(url);
                    }
                } else
                    result = false;
                break;
            // arg1 is forwarded to the page's JavaScript action as its scroll type; the message is
            // still passed on.
            case 8900000:
                LOG.E("jump_welfare", "handleMessage : 收到消息 ： ");
                if (webView != null && webView.getJavascriptAction() != null) {
                    int type = msg.arg1;
                    LOG.E("jump_welfare", "handleMessage : set  ： " + type);
                    webView.getJavascriptAction().setScroll(type);
                }
                result = false;
                break;

            default:
                result = false;
                break;
        }
        if (result)
            return result;
        else
            return super.handleMessage(msg);
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("action_trigger_sdk_payment")) {
                this.isTriggerPay = true;
                if (PluginRely.isDebuggable()) {
                    LOG.D("privilege", "当前页面触发了购买: isTriggerPay = " + isTriggerPay);
                }
            } else if (action.equals("dj.action.welfare.showpop")) {
                String param_update_welfare_show_pop = intent.getStringExtra("param_update_welfare_show_pop");
                if (param_update_welfare_show_pop != null) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("Withdraw_welfare", "福利页收到刷新广播：" + param_update_welfare_show_pop);
                    }
                    if (webView != null) {
                        String webUrl = webView.getOriginalUrl();
                        if (!TextUtils.isEmpty(webUrl)) {
                            if (PluginRely.isDebuggable()) {
                                LOG.D("Withdraw_welfare", "福利页收到刷新广播：getOriginalUrl:" + webUrl);
                            }
                            if (!webUrl.contains(param_update_welfare_show_pop)) {
                                if (PluginRely.isDebuggable()) {
                                    LOG.D("Withdraw_welfare", "福利页收到刷新广播：loadUrl--> " + webUrl + param_update_welfare_show_pop);
                                }
                                loadUrl2(webUrl + param_update_welfare_show_pop);
                            }
                        }
                    }

                }
            } else if (action.equals("dj.action.welfare.refresh.username")) {
                // loadUrl2 adds the usr parameter when it is missing and a user name is now
                // available.
                loadUrl2(url);
            } else if (action.equals("dj.action.welfare.refresh")) {
                String tokenParam = intent.getStringExtra("param_welfare_page_token");
                String widgetDoTask = intent.getStringExtra("param_welfare_page_widget_do_task");
                boolean newUserDoTask = intent.getBooleanExtra("param_welfare_page_new_user_do_task", false);
                LOG.I("换量", "开始刷新福利页 获取到token ： " + tokenParam);
                if (!TextUtils.isEmpty(tokenParam)) {
                    if (webView != null) {
                        String webUrl = webView.getOriginalUrl();
                        if (!TextUtils.isEmpty(webUrl)) {
                            if (PluginRely.isDebuggable()) {
                                LOG.D("换量", "福利页收到刷新广播：getOriginalUrl:" + webUrl);
                            }
                            if (!webUrl.contains(tokenParam)) {
                                if (PluginRely.isDebuggable()) {
                                    LOG.D("换量", "福利页收到刷新广播：loadUrl--> " + webUrl + tokenParam);
                                }
                                loadUrl2(webUrl + tokenParam);
                            }
                        }
                    }
                } else {
                    if (newUserDoTask) {
                        if (webView != null) {
                            String webUrl = webView.getOriginalUrl();
                            if (!TextUtils.isEmpty(webUrl)) {
                                loadUrl2(appendUsrParam(webUrl));
                            }
                        }
                    } else if (!TextUtils.isEmpty(widgetDoTask)) {

                    }
                }
            }
        }
    }

    /**
     * Appends the raw show-pop and token strings from the arguments to url, each only when url
     * does not already contain it. They are concatenated as given, so each string must bring its
     * own "&" separator.
     */
    private void appendWelfareParams(Bundle data) {
        String urlWelfarePop = data.getString("param_update_welfare_show_pop");
        if (!TextUtils.isEmpty(urlWelfarePop)) {
            if (!url.contains(urlWelfarePop)) {
                url += urlWelfarePop;
            }
        }

        String tokenParam = data.getString("param_welfare_page_token");
        if (!TextUtils.isEmpty(tokenParam)) {
            LOG.I("换量", "解析参数  ： " + tokenParam);
            if (!url.contains(tokenParam)) {
                url += tokenParam;
                LOG.I("换量", "开始刷新福利页 解析参数并且拼接 ： " + url);
            }
        }
    }


    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = ACTION.getIntentFilter("action_trigger_sdk_payment", "dj.action.welfare.showpop",
                "dj.action.welfare.refresh.username", "dj.action.welfare.refresh");
        return filter;
    }

    @Override
    protected String getKey() {
        return url;
    }

    /**
     * Passes the result of one background page download to the page's setIntroCurrent function.
     * The fragment is held through a WeakReference, so queued downloads do not keep a destroyed
     * fragment alive. Events are dropped while the download handler has a stop message (2) queued.
     * Event 5 passes the body with '1' and event 0 passes '' with '0'. The url field receives the
     * isEnd flag from downloadHtmlPages, which is "1" only for the last URL of a batch.
     */
    private static class IntroUpdateListener implements OnHttpEventListener {

        /**
         * The callback runs on the download thread, because getUrlStringSync is called there, but
         * WebView may only be used on the main thread, so each JavaScript call is posted to the
         * main looper.
         */
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        private String url;
        private WeakReference<WebFragment> fragmentRef = null;

        public IntroUpdateListener(WebFragment fragment, String url) {
            super();
            fragmentRef = new WeakReference<WebFragment>(fragment);
            this.url = url;
        }

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int what, final Object obj) {
            if (fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().downloadHandler != null
                    && !fragmentRef.get().downloadHandler.hasMessages(2)) {
                switch (what) {
                    case 5:
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().webView != null) {
                                    // JSONObject.quote escapes the value into a double-quoted
                                    // JavaScript string literal, so quotes or line breaks in the
                                    // downloaded body cannot break the script.
                                    fragmentRef.get().webView.loadUrl("javascript:setIntroCurrent(" + JSONObject.quote(String.valueOf(obj)) + ",'1'," + JSONObject.quote(url) + ")");
                                }
                            }
                        });
                        break;
                    case 0:
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().webView != null) {
                                    fragmentRef.get().webView.loadUrl("javascript:setIntroCurrent('','0'," + JSONObject.quote(url) + ")");
                                }
                            }
                        });
                        break;
                }
            }

        }

    }

    /**
     * Splits a comma-separated list and fetches each URL in turn on a new background thread,
     * marking only the last one as the end. For example, "a,b,c" queues three messages with isEnd
     * "0", "0" and "1". Each call starts a new thread and replaces both t and downloadHandler. An
     * empty or null list returns before any thread is created.
     */
    public void downloadHtmlPages(String urls) {
        if (TextUtils.isEmpty(urls)) {
            return;
        }
        String[] urlArray = urls.split(",");
        // 10 is the value of Process.THREAD_PRIORITY_BACKGROUND.
        t = new HandlerThread("downloadHtml", 10);
        t.start();
        downloadHandler = new Handler(t.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The stop message (2) reaches this handler and is ignored; it only matters while
                // it is waiting in the queue.
                if (msg.what != MSG_DOWNLOAD_HTML) {
                    return;
                }
                Bundle b = msg.getData();
                HttpChannel c = new HttpChannel();
                String isEnd = b.getString("isEnd");
                String url = b.getString("url");
                c.setOnHttpEventListener(new IntroUpdateListener(WebFragment.this, isEnd));
                // The fetch is synchronous and blocks this thread, so the queued URLs are
                // downloaded one at a time in list order.
                c.getUrlStringSync(url);
            }
        };
        for (int i = 0; i < urlArray.length; i++) {
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle b = new Bundle();
            b.putString("url", urlArray[i]);
            b.putString("isEnd", i == (urlArray.length - 1) ? "1" : "0");
            msg.setData(b);
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured together with the elapsed time so reportStayTime can report both the start
        // moment and the duration.
        startTimeStamp = DATE.getFixedTimeStamp();
        startElapsedTime = SystemClock.elapsedRealtime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        boolean disablePull = false;
        boolean isCoverViewShowTitleBar = true;
        boolean isCoverWithListenFloatWindow = false;
        String rightTitle = null;
        if (getArguments() != null) {
            Bundle data = getArguments();
            localChapterTail = data.getBoolean(KEY_LOCAL_CHAPTER_TAIL, false);
            showTitle = data.getBoolean(KEY_SHOW_TITLE, true);
            showLeftBtn = data.getBoolean(KEY_SHOW_LEFT_BTN, true);
            needHandleNviMsg = data.getBoolean(KEY_NEED_HANDLE_NVI_MSG, false);
            needHandleImmersive = data.getBoolean(KEY_NEED_HANDLE_IMMERSIVE, true);
            eventPage = data.getString("event_parameter_page", "none");
            isGestureEnabled = data.getBoolean(KEY_ENABLE_GESTURE, true);
            disablePull = !data.getBoolean(KEY_ENABLE_PULL, true);
            loadOnCreate = data.getBoolean(KEY_IS_LOAD, true);
            url = data.getString(KEY_URL);
            LOG.I("common_reyun", "webFrgment >>>> mUrl   ：  " + url);
            isHomePage = data.getBoolean(KEY_IS_HOME_PAGE, false);
            if (!TextUtils.isEmpty(url)) {
                // Welfare page: the configured welfare parameter is appended with the separator
                // the URL needs. "…/welfare.html?" gets it directly, "…/welfare.html" gets "?"
                // plus the parameter, and "…/welfare.html?x=1" gets "&" plus the parameter;
                // duplicate parameters are then removed.
                if (url.contains("/welfare-package/sudu/welfare.html")) {
                    String welfareParam = MainTabConfig.getWelfareParam();
                    if (!url.contains(welfareParam)) {
                        if (url.endsWith("/welfare-package/sudu/welfare.html?")) {
                            url += welfareParam;
                        } else if (url.endsWith("/welfare-package/sudu/welfare.html")) {
                            url += "?" + welfareParam;
                        } else {
                            url += "&" + welfareParam;
                        }
                        url = Util.removeDuplicateParam(url);
                    }
                    appendWelfareParams(data);
                }
                // With third-party welfare enabled, a URL containing the default welfare URL gets
                // the parameter appended without a contains check, using "&" when a "?" is already
                // present and "?" otherwise.
                if ((ThirdWelfareManager.thirdWelfareEnabled && url.contains(URL.URL_WELFARE_DEFAULT))) {
                    String welfareParam = MainTabConfig.getWelfareParam();

                    if (url.contains("?")) {
                        url += "&" + welfareParam;
                    } else {
                        url += "?" + welfareParam;
                    }

                    appendWelfareParams(data);

                }

                // The "&isShowTitle=0" query flag hides the cover view's title bar; this needs the
                // flag to follow another parameter, because it is matched with a leading "&".
                if (url.contains("&isShowTitle=0")) {
                    isCoverViewShowTitleBar = false;
                    url.replace("&isShowTitle=0", "");
                } else {
                    isCoverViewShowTitleBar = true;
                }
                // "&showContentInStatusBar=1" hides the toolbar further below.
                isCoverWithListenFloatWindow = url.contains("&showContentInStatusBar=1");
                if (url.contains("&isClose=1")) {
                    isClosable = true;
                }

                if (!isClosable) {
                    isClosable = data.getBoolean("isClose", false);
                }
                hideListenFloatWindow = data.getBoolean(KEY_HIDE_LISTEN_FLOAT_WINDOW, false);
                if (hideListenFloatWindow) {
                    LOG.E("devuser", "加入 webFragment过滤 : WebFragment 在onResume时加入");
                    FloatWindowHelper.getInstance().addFilterFragment(getFragmentScreenName());
                }
            }
            rightTitle = data.getString(KEY_RIGHT_STR);
            postData = data.getString(KEY_POST_DATA);
            hasArguments = true;
        } else {
            disablePull = false;
            isCoverViewShowTitleBar = true;
        }
        // onSaveInstanceState always stores true, so a recreated fragment loads its URL even if
        // its arguments asked not to.
        if (savedInstanceState != null) {
            loadOnCreate = savedInstanceState.getBoolean(KEY_IS_LOAD, loadOnCreate);
        }

        // Whether the JavaScript interface is enabled is decided from the start URL here and is
        // decided again for each navigation in shouldInterceptUrl.
        boolean isEnableJavascriptInterface = CustomWebView.needEnableJavascriptInterface(url);

        coverView = new OnlineCoverView(getActivity(), showTitle, isClosable, isEnableJavascriptInterface);
        coverView.setWebViewCallback(this);
        coverView.setListener(new CoverEventListener());
        coverView.getMainWebView().getWebView().resetEmptySkip();
        coverView.setHomeMenuState(-1);
        coverView.setMainWebEnabled(true);
        nestedWebView = coverView.getBackWebView();

        progressWebView = coverView.getMainWebView();

        progressWebView.setWebViewEventListener(onWebViewEventListener);
        progressWebView.setBackgroundColor(Color.WHITE);
        progressWebView.setUrlInterceptor(this);
        // Pull-to-refresh. URLs marked "reloadPage=true" and the browser's error data page are
        // reloaded as they are; any other URL is loaded again from its original URL, by POST when
        // postData is set, and pending intro downloads are cancelled. Every refresh then reports a
        // "pull" click event with the page title and key.
        progressWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressWebView.refreshEnabled = true;
                BEvent.event("pulldown_refresh");
                String refreshUrl = webView.getOriginalUrl();
                if (!TextUtils.isEmpty(refreshUrl)) {
                    webView.stopLoading();
                    if (refreshUrl.contains("reloadPage=true") || refreshUrl.contains("data:text/html,chromewebdata")) {
                        webView.reload();
                    } else {
                        if (!TextUtils.isEmpty(postData)) {
                            webView.postUrl(refreshUrl, postData.getBytes());
                        } else {
                            webView.loadUrl(refreshUrl);
                        }
                        if (downloadHandler != null) {
                            // Queued fetches are removed and a stop message is posted. The stop
                            // message waits behind any fetch still running, so hasMessages(2) in
                            // IntroUpdateListener is true while that fetch reports and its result
                            // is dropped.
                            downloadHandler.removeMessages(1);
                            downloadHandler.sendEmptyMessage(2);
                        }
                    }
                }
                EventMapData data = new EventMapData();
                data.biz_type = "";
                data.page_type = "freq";
                data.page_name = getPageTitle();
                data.page_key = getPageKey();
                data.cli_res_type = "pull";
                Util.clickEvent(data);
            }
        });
        if (disablePull) {
            progressWebView.disableRefresh();
        }
        // The inner CustomWebView; every later load, JavaScript call and history operation in this
        // class goes through it.
        webView = progressWebView.getWebView();
        webView.setmIsNeedShowProgress(false);
        webView.setFragment(this);
        // The toolbar field is assigned here when the title is shown, or below when the URL hides
        // the title bar; otherwise it stays null, and later code checks it for null.
        if (showTitle) {
            toolbar = coverView.getToolbar();
            toolbar.setTitleBold(true);
            // The showContentInStatusBar flag hides the toolbar even though the title is enabled.
            toolbar.setVisibility((isCoverWithListenFloatWindow || !showTitle) ? View.GONE : View.VISIBLE);
            toolbar.setStatusBarEnabled(getIsImmersive());
            refreshCoverView();
            // Fragments created with arguments hide the home menu; one without arguments shows it.
            coverView.setHomeMenuState(hasArguments ? View.GONE : View.VISIBLE);
            // The right menu item exists only when KEY_RIGHT_STR is non-empty. A click is ignored
            // while the helper is paused. A feedback title opens the feedback page; inside
            // ActivityOnline the click sets result 4098 and finishes the activity.
            if (!TextUtils.isEmpty(rightTitle)) {
                toolbar.inflateMenu(R.menu.menu_webfragment);
                MenuItem item = toolbar.getMenu().findItem(R.id.menu_webfragment_top_id);
                rightTitle = TextUtils.isEmpty(rightTitle) ? getString(R.string.top_bookshelf) : rightTitle;
                String title = rightTitle;
                item.setTitle(rightTitle);
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (((OnlineHelper) mHelper).mIsPause)
                            return true;
                        if (TextUtils.equals(title, APP.getString(R.string.feedback_response))) {
                            BEvent.event("myFeedback");
                            openFragment(newInstanceWithUrl(URL.appendURLParam(URL.URL_MY_FEEDBACK)));
                        } else if (getActivity() instanceof ActivityOnline) {
                            getActivity().setResult(4098);
                            getActivity().finish();
                        }
                        return false;
                    }
                });
            } else {
                AudioPlayEntryUtils.hideTrendsView(coverView.getTrendsView());
            }
        } else {
            // With no title bar, an immersive window would draw the page under the status bar, so
            // the status bar height is added to the top padding when needHandleImmersive is set.
            if (getIsImmersive() && needHandleImmersive) {
                coverView.setPadding(coverView.getPaddingLeft(), coverView.getPaddingTop()
                        + Util.getStatusBarHeight(), coverView.getPaddingRight(), coverView.getPaddingBottom());
            }
        }
        if (!isCoverViewShowTitleBar) {
            toolbar = coverView.getToolbar();
            if (toolbar != null) {
                toolbar.setStatusBarEnabled(getIsImmersive());
                toolbar.updateStatusBarPadding(false);
            }
        }
        // Skipped when loadDataOnVisible is set, because onResume then performs the first load.
        // With postData the page is POSTed; otherwise a load event is reported when the URL lacks
        // usr, and the URL is loaded with history clearing.
        if (loadOnCreate && !loadDataOnVisible) {
            if (!TextUtils.isEmpty(postData)) {
                loadPostData(url, postData);
            } else {
                if (this.needsUsrParam(url)) {
                    this.reportEvent("onCreate", url);
                }
                loadUrlWithCover(url);
            }
        }

        if (!TextUtils.isEmpty(url)) {
            // The parsed start URL and the web view are handed to PayHelper for its
            // payment-callback handling.
            PayHelper.handleAlipayCallback(Uri.parse(url), webView);
        }
        addThemeView(coverView.getMainWebView());
        if (toolbar != null) {
            addThemeView(toolbar);
            toolbar.onThemeChanged(true);
        }

        if (!showLeftBtn && toolbar != null) {
            toolbar.setNavigationIcon(null);
            toolbar.setTitleMargin(Util.dipToPixel(APP.getAppContext(), 20), 0, 0, 0);
        }

        // Only home pages register for global account changes; onDestroy removes the registration
        // for every instance.
        if (isHomePage) {
            MineRely.addGlobalAccountChangeCallback(this);
        }
        // With no visible toolbar in an immersive window and no padding added, the refresh spinner
        // is moved from the status bar height to 20 dp below it. For example, a 24 px bar on a 3x
        // screen gives a range of 24 to 84 px.
        if ((toolbar == null || toolbar.getVisibility() == View.GONE) && getIsImmersive() && !needHandleImmersive) {
            coverView.getMainWebView().setProgressViewOffset(true, PluginRely.getStatusBarHeight(),
                    PluginRely.getStatusBarHeight() + Util.dipToPixel(getContext(), 20));
        }
        FloatWindowHelper.getInstance().autoChangeVisibility(false);
        return coverView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getArguments() != null) {
            loadDataOnVisible = getArguments().getBoolean(KEY_LOAD_DATA_ON_VISIBLE, false);
        }
    }

    private boolean isHttpUrl(String url) {
        // The "http" prefix also matches "https".
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    /**
     * True only for http(s) URLs whose usr parameter is missing or empty; non-http URLs and empty
     * input give false.
     */
    private boolean needsUsrParam(String url) {
        if (isHttpUrl(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                return TextUtils.isEmpty(uri.getQueryParameter("usr"));
            }
        }
        return false;
    }

    /**
     * Adds usr when it is missing and a user name exists, records the URL as currentUrl, and loads
     * it with a plain GET. Unlike loadUrlNow, it does not schedule history clearing and ignores
     * postData.
     */
    private void loadUrl2(String url) {
        if (needsUsrParam(url)) {
            if (!TextUtils.isEmpty(PluginRely.getUserName())) {
                url = appendUsrParam(url);
            }
        }
        currentUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Runs the JavaScript action returned by the login screen. For
     * {"ActionType":"goUrl","Url":"u","NavIndex":"2"} it calls loadUrlAtIndex("u", 2); NavIndex
     * "-1" opens the URL through EntranceHelper in the current activity instead. A non-numeric
     * NavIndex throws NumberFormatException, which is caught and printed.
     */
    private void handleJsAction(String json) {
        String originalUrl = "";
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                String actionType = object.optString("ActionType", "");
                String actionUrl = object.optString("Url", "");
                String navIndex = object.optString("NavIndex", "0");
                if (actionType.equalsIgnoreCase("goUrl") && !TextUtils.isEmpty(actionUrl)) {
                    if (navIndex.equalsIgnoreCase("-1")) {
                        Activity currActivity = APP.getCurrActivity();
                        if (currActivity != null) {
                            EntranceHelper.startUrl(currActivity, actionUrl, false);
                        }
                    } else {
                        loadUrlAtIndex(actionUrl, Integer.parseInt(navIndex));
                    }
                } else {
                    if (webView != null) {
                        originalUrl = webView.getOriginalUrl();
                    }
                    // Any other action consumes the pending URL stored for the current original
                    // URL: it is cleared before loading, so it is used once, and it loads with
                    // history clearing.
                    if (!TextUtils.isEmpty(originalUrl) && AppSessionHelper.hasPendingUrl(originalUrl)) {
                        String pendingUrl = AppSessionHelper.getPendingUrl(originalUrl);
                        AppSessionHelper.clearPendingUrl(originalUrl);
                        if (!TextUtils.isEmpty(pendingUrl)) {
                            webView.enableChlearHistory();
                            webView.loadUrl(pendingUrl);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean enableGesture() {
        if (!isGestureEnabled) {
            return false;
        } else {
            return super.enableGesture();
        }
    }

    /**
     * Records currentUrl, schedules history clearing for the next start or finish event, and
     * resets the empty-load skip. It uses POST with the fragment's postData whenever that is set,
     * even for URLs other than the start URL. The web view must already exist, so this may only be
     * called after onCreateView.
     */
    public void loadUrlNow(String url) {
        currentUrl = url;
        pendingClearHistory = true;
        webView.resetEmptySkip();
        if (!TextUtils.isEmpty(postData)) {
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Empty URLs are ignored; otherwise the navigation icon is shown and the load is marked as
     * done for onResume.
     */
    public void loadUrlWithCover(String loadUrl) {
        if (!TextUtils.isEmpty(loadUrl)) {
            showNavigationIcon();
            loadUrlNow(loadUrl);
            hasLoadedUrl = true;
        }
    }

    /**
     * Empty post data falls back to a GET through loadUrlWithCover; otherwise it repeats
     * loadUrlNow's steps with the given data instead of the fragment's postData.
     */
    public void loadPostData(String loadUrl, String postData) {
        if (TextUtils.isEmpty(postData)) {
            loadUrlWithCover(loadUrl);
        } else {
            if (!TextUtils.isEmpty(loadUrl)) {
                showNavigationIcon();
                currentUrl = loadUrl;
                pendingClearHistory = true;
                webView.resetEmptySkip();
                webView.postUrl(loadUrl, postData.getBytes());
                hasLoadedUrl = true;
            }
        }
    }

    public void loadUrlAtIndex(String url, int index) {
        showNavigationIcon();
        loadUrlNow(url);
    }

    public boolean isAccountChangeHandled() {
        return accountChangeHandled;
    }

    @Override
    public void setAccountChangeHandled(boolean accountChangeHandled) {
        this.accountChangeHandled = accountChangeHandled;
    }

    @Override
    public void onUploadIconRequest(String jsInfo, int position) {
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putString("uploadUrl", jsInfo);
        b.putInt("position", position);
        msg.what = 910028;
        msg.setData(b);
        getHandler().sendMessage(msg);
    }

    /**
     * After two seconds on the activity's handler, it reloads currentUrl when no upload callback
     * is registered, or otherwise calls the callback with the URL as one single-quoted argument.
     * For example, callback "onUp" and URL "x.png" give "javascript:onUp('x.png')". The host
     * activity must be an ActivityBase.
     */
    public void callUploadIconResult(final String url) {
        final String jsCallbackArgs = "('" + url + "')";
        ActivityBase activityBase = (ActivityBase) getActivity();
        activityBase.getHandler().postDelayed(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(UploadIconHelper.uploadCallback)) {
                    loadUrl2(currentUrl);
                } else {
                    loadUrl2("javascript:" + UploadIconHelper.uploadCallback + jsCallbackArgs);
                }

            }
        }, 2 * 1000);
    }

    @Override
    public void onCoverStateChanged(AbsDownloadWebView view, final int flags, final int state) {
        if (view != webView) {
            return;
        }
        coverView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((flags & 1) != 0) {
                    coverView.setNavigationIconVisible(state);
                }
                if ((flags & 2) != 0) {
                    coverView.setHomeMenuState(state);
                }
            }
        }, 20);
    }

    @Override
    public boolean hasWebView() {
        return true;
    }

    /**
     * Acts only with the title shown, a cover fragment manager present and the cover view not
     * showing; the toolbar is assigned whenever showTitle is true.
     */
    private void showNavigationIcon() {
        if (showTitle && getCoverFragmentManager() != null && !getCoverFragmentManager().isCoverViewShow() &&
                toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setVisible(true, true);
        }
    }

    /**
     * Updates the home menu 20 ms later; the null check covers a cover view cleared before the
     * post runs.
     */
    private void refreshCoverView() {
        coverView.postDelayed(new Runnable() {
            public void run() {
                if (coverView != null) {
                    coverView.updateHomeMenu();
                }
            }
        }, 2 * 10);
    }

    /**
     * Reports the stay only for URLs containing a specific host string and "pca=discovery". The
     * stay time is the elapsed milliseconds since onCreate.
     */
    private void reportStayTime() {
        if (!TextUtils.isEmpty(url) && url.contains("mall.reader.example") && url.contains("pca=discovery")) {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("page_type", "e_reader");
            map.put("cli_res_type", "stay");
            map.put("begintime", String.valueOf(startTimeStamp));
            map.put("staytime", String.valueOf(SystemClock.elapsedRealtime() - startElapsedTime));
            BEvent.showEvent(map, true, null);
        }
    }

    private void reportEvent(String source, String url) {
        ReportTracker loadTime = new ReportTracker();
        loadTime.setSource(source);
        loadTime.setUrl(url);
        loadTime.report(false);
    }

    public void addCoverView(View view) {
        if (coverView != null) coverView.addView(view);
    }

    /**
     * The view that really holds the page (the cover view with the web view), which the channel
     * pager shows instead of what onCreateView returned.
     */
    public View getPageView() {
        return getCoverView();
    }

    public OnlineCoverView getCoverView() {
        return coverView;
    }

    /**
     * Logs the entry, then shows a network-error toast when the net type is -1. Without a user
     * name or with an unavailable token it starts login, whose result opens the shop; otherwise it
     * opens the shop page with the user name appended.
     */
    void openShoppingCart() {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("pos", "online#" + 0);
        BEvent.event("shopping_cart", map);
        String u = Account.getInstance().getUserName();
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.online_net_error_tip);
        } else {
            if (TextUtils.isEmpty(u) || !Account.getInstance().isKenAvailable()) {
                openLogin();
            } else {
                openFragment(newInstanceWithUrl(URL.URL_ONLINE_SHOP_ENTRANCE + u));
            }
        }
    }

    /**
     * The result arrives in onActivityResult as request 28672, where isLoginPending decides what
     * happens next.
     */
    public void openLogin() {
        isLoginPending = true;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", LauncherByType.OnlineShop);
        startActivityForResult(intent, 28672);
        Util.overridePendingTransition(getActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Returns the "key" query parameter of the start URL: null when it is absent or parsing fails,
     * and "" when there is no start URL.
     */
    public String getPageKey() {
        if (!TextUtils.isEmpty(url)) {
            String key = null;
            try {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    key = uri.getQueryParameter("key");
                }
            } catch (Throwable th) {
            }
            return key;
        }
        return "";
    }

    /**
     * Last title from the web view's title event; null before any title has arrived.
     */
    public String getPageTitle() {
        return pageTitle;
    }

    /** The page reports a timeout: show the load-error panel. */
    @Override
    public void onTimeout(boolean timeout) {
        if (timeout && progressWebView != null) {
            progressWebView.showEmptyError();
        }
    }

    /** The page asks for the help center: open it in this page. */
    @Override
    public void showHelpCenter() {
        if (webView != null) {
            webView.loadUrl(URL.URL_HELPER_CENTER);
        }
    }

    @Override
    public boolean shouldInterceptUrl(ProgressWebView view, String loadUrl) {
        boolean webViewLoadHistory = webView == null || (!StringUtil.isBlank(webView.getTitle())
                && !TextUtils.equals("about:blank", webView.getTitle())
                && (webView.getOriginalUrl().indexOf("//") <= 0 || !(webView.getTitle().equals(webView.getOriginalUrl().substring(webView.getOriginalUrl().indexOf("//") + 2)))));
        // Book-reading links open the encrypted book from their bookId, encStr and previous_page
        // parameters, and a blank page left behind is closed.
        if (loadUrl.contains("/zybook3/u/p/gotoRead.php?")) {
            try {
                Uri uri = Uri.parse(loadUrl);
                BookOpener.openEncryptedBook(uri.getQueryParameter("bookId"), uri.getQueryParameter("encStr"), uri.getQueryParameter("previous_page"));
            } catch (Exception e) {
            }
            finishIfBlankPage();
            return true;
        } else if (PageRouter.startPageWithWebFlag(webViewLoadHistory, getActivity(), loadUrl, null, false)) {
            finishIfBlankPage();
            return true;
        } else {
            CustomWebView webView = view.getWebView();
            if (view != null && webView != null) {
                try {
                    LOG.E(TAG, "[WebView_Js]-processLoadUrl: url: " + loadUrl);
                    boolean isNeedEnableJavascriptInterface = CustomWebView.needEnableJavascriptInterface(loadUrl);
                    LOG.E("zy_JavascriptInterfaceWebFragment", "[WebView_Js-processLoadUrl]-isNeedEnableJavascriptInterface = " + isNeedEnableJavascriptInterface);
                    // The JavaScript interface is switched on or off for the target URL before the
                    // web view loads it.
                    if (webView.ismEnableJavascriptInterface() != isNeedEnableJavascriptInterface) {
                        webView.setJavascriptInterfaceEnable(isNeedEnableJavascriptInterface);
                    }
                } catch (Exception ex) {
                    CrashHandler.throwCustomCrash(ex);
                }
                if (loadUrl.contains("clearhistory=1")) {
                    webView.enableChlearHistory();
                }
                // Only link, image, image-link and unknown hit types are examined further; a null
                // result or a failed lookup lets the web view load the URL.
                WebView.HitTestResult result = null;
                try {
                    result = webView.getHitTestResult();
                } catch (Throwable e) {
                }
                if (result == null) {
                    return false;
                }
                int type = result.getType();
                if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.UNKNOWN_TYPE ||
                        type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // The hit-test extra is used only when the requested URL is empty.
                    String clickUrl = TextUtils.isEmpty(loadUrl) ? webView.getHitTestResult().getExtra() : loadUrl;
                    if (!TextUtils.isEmpty(clickUrl)) {
                        if (webView.isEmptyLoad()) {
                            return false;
                        }
                        // "tab=gobackbookshelf" clears history and loads in place, while
                        // "tab=gobacktopretab" turns off back navigation for the web view.
                        boolean needClearHistory = clickUrl.contains("tab=gobackbookshelf");
                        if (clickUrl.contains("tab=gobacktopretab")) {
                            webView.setIsCanGoBack(false);
                        }
                        // A click on the URL already shown is reloaded directly and reported as
                        // handled.
                        if (clickUrl.equals(webView.getUrl())) {
                            webView.loadUrl(loadUrl);
                            return true;
                        }
                        // Query flags override the web view's own mode: "launch=inpage" loads in
                        // place and "launch=newpage" opens a new WebFragment. For example,
                        // "…?launch=newpage" opens a new fragment.
                        if (clickUrl.contains("launch=inpage") || needClearHistory) {
                            if (needClearHistory) {
                                webView.clearHistory();
                            }
                            webView.resetEmptySkip();
                            return false;
                        } else if (clickUrl.contains("launch=newpage")) {
                            openFragment(newInstanceWithUrl(clickUrl));
                            return true;
                        }
                        // Without a flag, the web view's mode decides. A new page opens only when
                        // the cover manager allows another layer; otherwise the URL falls through
                        // and loads in place.
                        if (webView.isLoadUrlInCurrentPage()) {
                            webView.resetEmptySkip();
                            return false;
                        } else {
                            if (webView.isLoadUrlInNewPage() && getCoverFragmentManager().isEnableAddLayer()) {

                                openFragment(newInstanceWithUrl(clickUrl));

                                return true;
                            }
                        }
                        webView.resetEmptySkip();
                    }
                }
            }
            return false;
        }
    }

    /**
     * After the new fragment starts, this one closes itself if it only shows a blank page, so an
     * empty intermediate page does not stay in the stack.
     */
    public void openFragment(BaseFragment fragment) {
        getCoverFragmentManager().startFragment(fragment);
        finishIfBlankPage();
    }

    /**
     * A page counts as blank when its title is empty, "about:blank", or equal to its original URL
     * without the scheme. After 300 ms it first tries onBackPress, which may go back in web
     * history or run page JavaScript, and finishes without animation only if that did not handle
     * the back press.
     */
    public void finishIfBlankPage() {
        if (webView != null) {
            String title = webView.getTitle();
            if (StringUtil.isBlank(title)
                    || TextUtils.equals("about:blank", title)
                    || (webView.getOriginalUrl().indexOf("//") > 0 && title.equals(webView
                    .getOriginalUrl().substring(webView.getOriginalUrl().indexOf("//") + 2)))) {
                WeixinEntranceHandler.setLoginFlag(false);
                IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                    public void run() {
                        if (!onBackPress()) {
                            finishWithoutAnimation();
                        }
                    }

                }, 300);
            }
        }
    }

    /**
     * Reloads only when the web view's parent holds more than two children.
     */
    public void reloadIfAttached() {
        ViewGroup p = (ViewGroup) webView.getParent();
        if (p != null && p.getChildCount() > 2) {
            webView.reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (data != null && data.getExtras() != null) {
                String action = data.getAction();
                // An action containing the pay prefix sends message 614 for the success action and
                // 615 for any other, with payState and payMode as arguments.
                if (!StringUtil.isEmptyString(action) && action.indexOf("com.alipay.android.app.pay") > -1) {
                    APP.sendMessage(
                            action.equals("com.alipay.android.app.pay.ACTION_PAY_SUCCESS") ? 614 : 615
                            , payState, payMode);
                } else {
                    String pay_result = null;
                    if (!TextUtils.isEmpty(pay_result = data.getExtras().getString("pay_result"))) {
                        pay_result = data.getExtras().getString("pay_result");
                        payState = 2;
                        if (pay_result.equalsIgnoreCase("success")) {

                        }
                    }
                }
            }
            handleRefreshResult(resultCode, data);
            // Request 186 is the camera. With editing required the photo goes to the edit screen
            // as request 187; otherwise it is compressed and uploaded directly.
            if (requestCode == 186) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                if (UploadIconHelper.needEdit) {
                    data = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                    data.putExtra("Album", UploadIconHelper.getCameraAlbum());
                    startActivityForResult(data, 187);
                } else {
                    String cachePhotoPath = UploadIconHelper.compressIconPhoto(UploadIconHelper.getCameraAlbum().mCoverUrl);
                    UploadIconHelper.uploadIconDefault((ActivityBase) getActivity(), cachePhotoPath, true);
                }
            } else if (requestCode == 187) {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        callUploadIconResult(data.getExtras().getString("upload_state"));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == 156) {
                    PermissionUtils.checkCameraPermissionDefault(new Runnable() {
                        @Override
                        public void run() {
                            startActivityForResult(UploadIconHelper.createCameraIntent(), 186);
                        }
                    });
                }
            } else if (requestCode == 8451) {

                // The "data" extra is parsed as a URI whose "url" parameter is the target. With
                // ref "order" inside ActivityFee, the activity result is set and this page closes
                // if blank. Otherwise the current subscribe session restarts its request with the
                // target, or the web view navigates to it when there is no session.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    try {
                        WeixinEntranceHandler.setLoginFlag(false);
                        String loadUrl = data.getStringExtra("data");

                        loginSuccess = true;

                        Uri uri = Uri.parse(loadUrl);
                        String load = uri.getQueryParameter("url");
                        if (!StringUtil.isBlank(load)) {
                            load = URL.appendURLParamNoSign(load);
                            String ref = uri.getQueryParameter("ref");
                            if (!StringUtil.isBlank(ref) && TextUtils.equals(ref, "order")) {
                                if (getActivity() instanceof ActivityFee) {
                                    Intent intent = new Intent();
                                    intent.putExtra("from_login", true);
                                    getActivity().setResult(Activity.RESULT_OK, null);
                                    WeixinEntranceHandler.setLoginFlag(true);
                                    finishIfBlankPage();
                                } else {
                                    FeeRequestHandler f = SubscribeManager.getInstance().getCurrentSession();
                                    if (f != null)
                                        f.startRequest(load, f.getChapterPath(), f.getType());
                                    else
                                        webView.shouldOverrideUrlLoading(webView, load);
                                }
                            } else {
                                webView.shouldOverrideUrlLoading(webView, load);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == 2) {
                    FeeRequestHandler f = SubscribeManager.getInstance().getCurrentSession();
                    FeeDownloadManager.getInstance().cancel(f.getChapterPath());
                } else if (resultCode == 0) {
                    finishIfBlankPage();
                }

            } else if (requestCode == 8454) {
                // The emoji fee id is passed to the page, with -1 when the extra is absent.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    int resultFeeId = data.getIntExtra("INTENT_KEY_EMOT_FEE_ID", -1);
                    webView.loadUrl("javascript:emojiOrderFinishToWeb(" + resultFeeId + ")");
                }
                return;
            } else if (requestCode == 8457) {
                // The page's callback name is invoked with no arguments.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    String callBack = bundle.getString("callback");
                    if (webView != null && !StringUtil.isBlank(callBack)) {
                        webView.loadUrl("javascript:" + callBack + "()");
                    }
                }
                return;
            } else if (requestCode == 28672) {//登陆完成后的返回结果
                // Login result. A phone-change launch closes the fragment, and a pending shop
                // login opens the shop page. Any other success runs the page's JavaScript action
                // after 300 ms. A failure clears the pending flag.
                Bundle bundle = null;
                if (data != null)
                    bundle = data.getExtras();
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("LauncherBy")) {
                        Serializable object = data.getSerializableExtra("LauncherBy");
                        if (object != null && object == LauncherByType.JSChangePhone) {
                            finishWithoutAnimation();
                            return;
                        }
                    }
                    if (isLoginPending) {
                        isLoginPending = false;
                        if (Account.getInstance().isKenAvailable() && getFragmentManager() != null) {
                            openFragment(newInstanceWithUrl(URL.URL_ONLINE_SHOP_ENTRANCE + Account.getInstance().getUserName()));
                        }
                        return;
                    }

                    String jsonData = "";
                    if (null != bundle) {
                        jsonData = bundle.getString("data");
                    }
                    if (null != bundle) {
                        final String data1 = jsonData;
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleJsAction(data1);
                            }
                        }, 300);
                    }
                } else {
                    isLoginPending = false;
                }
            } else if (requestCode == 36864) {
                if (webView != null) {
                    webView.reload();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 处理H5刷新请求
     */
    private void handleRefreshResult(int resultCode, Intent data) {
        if (resultCode == 910027 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String actionName = bundle.getString("actionName");
                String refresh = bundle.getString("Refresh");

                if ("op_finish".equals(actionName) && "1".equals(refresh)) {
                    if (getWebView() != null) {
                        getWebView().reload();
                    }
                }
            }
        }
    }

    @Override
    public void assembleToolbar() {
        coverView.setHomeMenuState(View.GONE);
        coverView.removeTrendsView();
        if (coverView.getToolbar().getMenu() != null && !coverView.getToolbar().getMenu().hasVisibleItems()) {
            coverView.getToolbar().inflateMenu(R.menu.menu_webfragment);
            MenuItem item = toolbar.getMenu().findItem(R.id.menu_webfragment_top_id);
            item.setTitle(APP.getString(R.string.feedback_response));
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (((OnlineHelper) mHelper).mIsPause)
                        return true;
                    BEvent.event("myFeedback");
                    openFragment(newInstanceWithUrl(URL.appendURLParam(URL.URL_MY_FEEDBACK)));
                    return true;
                }
            });
            coverView.getToolbar().onThemeChanged(true);
        }
    }

    @Override
    public void onDestroy() {

        try {
            super.onDestroy();
        } catch (Exception e) {
        }
        if (hideListenFloatWindow) {
            LOG.E("devuser", "移除 webFragment过滤 : ");
            FloatWindowHelper.getInstance().removeFilterFragment(getFragmentScreenName());
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("privilege", "关闭H5页面：当前页面加载的是否购买特权页面：" + isVipPage + "--是否触发了购买：" + isTriggerPay);
        }
        if (isTriggerPay && isVipPage) {
            boolean bRet = TtsFreeDurationManager.getInstance().isVipOrPrivileged(false);
            if (!bRet) {
                PluginRely.getIreaderHander().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TtsFreeDurationManager.getInstance().loadUnlockTactics();
                    }
                }, 500);
            }

            if (PluginRely.isDebuggable()) {
                LOG.D("privilege", "关闭购买页，此时是否有特权：" + bRet);
            }
        }

        if (showTitle) {
            AudioPlayEntryUtils.resetTrendsView(coverView.getTrendsView());
        }
        if (progressWebView != null) {
            progressWebView.stopLoading();
        }
        if (coverView != null) {
            coverView.destroy();
        }
        try {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            // On Android 6.0 and older, ad resources are released and destroy is delayed by the
            // zoom-controls timeout plus 100 ms; newer versions destroy immediately.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                webView.releaseAdSource();
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (webView != null)
                                webView.destroy();
                        } catch (Throwable th) {
                        }
                    }
                }, ViewConfiguration.getZoomControlsTimeout() + 100);
            } else {
                webView.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (t != null) {
            t.quit();
        }

        MineRely.removeGlobalAccountChangeCallback(this);
        reportStayTime();
    }

    @Override
    public boolean onAfterAccountChange(String oldAccount, String newAccount) {
        accountChanged = true;
        return false;
    }

    @Override
    public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The configuration is forwarded to the helper only in multi-window mode.
        if (APP.isInMultiWindowMode) {
            ((OnlineHelper) mHelper).onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        handleRefreshResult(resultCode, data);
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPress() {
        String backFun = SPHelper.getInstance().getString("backFun", "");
        if (!StringUtil.isBlank(backFun)) {
            webView.loadUrl("javascript:" + backFun);
        }
        if (((OnlineHelper) mHelper).onBackPress()) {
            return true;
        }

        if (webView.isCanGoBack()) {
            if (progressWebView.handleBackPress()) {

                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        mPageType = "H5页面";
        mPage = eventPage;
        WelfareAppWidgetHelper.onResume();
        super.onResume();
        isResumed = true;
        if (webView != null) {
            if ("福利".equalsIgnoreCase(eventPage)) {
                // Only the page whose eventPage matches this name resets its JavaScript interface
                // enablement, and only while the shared refresh flag asks for it; markRefreshed
                // keeps this to once per request.
                if (WebFragmentState.refreshFlag.isRefreshNeeded()) {
                    webView.reseteJavascriptInterfaceEnable();
                    WebFragmentState.refreshFlag.markRefreshed();
                }
            }
            webView.resumeTimers();
            webView.onResume();
            CustomWebView.IH5NativeAdInterface nativeAdInterface = webView.getUpdateScroll();
            if (nativeAdInterface != null) {
                nativeAdInterface.onResumed();
            }
        }

        // Deferred first load. A home page whose account changed first resolves a fresh URL and
        // clears the pending entry for the old one.
        if (loadDataOnVisible) {
            reloadIfAttached();

            if (!hasLoadedUrl) {
                if (isHomePage && accountChanged) {
                    accountChanged = false;
                    String searchUrl = url;
                    url = AppSessionHelper.resolveHomeUrl(searchUrl);
                    AppSessionHelper.clearPendingUrl(searchUrl);
                }
                if (this.needsUsrParam(url)) {
                    this.reportEvent("resume", url);
                }
                loadUrlWithCover(url);
            }
        }
        if (webView != null) {
            String webUrl = webView.getOriginalUrl();
            // a data:text/html original url falls back to the current http url
            if (webUrl != null && webUrl.startsWith("data:text/html")) {
                String currentWebUrl = webView.getUrl();
                if (!TextUtils.isEmpty(currentWebUrl) && currentWebUrl.startsWith("http")) {
                    webUrl = currentWebUrl;
                }
            }
            if (!TextUtils.isEmpty(webUrl) && !TextUtils.equals("about:blank", webView.getTitle())) {
                String resumeUrl = null;
                // The pending URL stored for the current URL is consumed here; for a home page
                // after an account change, the resolved home URL replaces it.
                if (AppSessionHelper.hasPendingUrl(webUrl)) {
                    resumeUrl = AppSessionHelper.getPendingUrl(webUrl);
                    AppSessionHelper.clearPendingUrl(webUrl);
                }
                if (isHomePage && accountChanged) {
                    accountChanged = false;
                    resumeUrl = AppSessionHelper.resolveHomeUrl(webUrl);
                    AppSessionHelper.clearPendingUrl(webUrl);
                }
                if (!TextUtils.isEmpty(resumeUrl)) {
                    // Any old login flag is stripped before it is appended once, so
                    // "h?a=1&loginSuccess=1" stays "h?a=1&loginSuccess=1" rather than doubling.
                    resumeUrl = resumeUrl.replaceAll("&loginSuccess=1", "");
                }
                // The login flag is appended only when there is a URL to resume.
                if (loginSuccess && !TextUtils.isEmpty(resumeUrl)) {
                    resumeUrl += "&loginSuccess=1";
                }
                if (!TextUtils.isEmpty(resumeUrl)) {
                    webView.enableChlearHistory();
                    LOG.D("dev_web", "onResume homePage loadUrlNoFroce:--" + resumeUrl);
                    webView.loadUrlNoFroce(resumeUrl);
                }
                if (loginSuccess) {
                    loginSuccess = false;
                    if (resumeUrl != null) {
                        resumeUrl.replace("&loginSuccess=1", "");
                    }
                }
            }
            NewUserDialogHelper.log("web 页面调用resume()");
            // Pages that registered for resume get their onResume function called every time the
            // fragment resumes.
            if (webView.isRegistOnResume()) {
                webView.loadUrl("javascript:onResume()");
            }
        }
        // The static navigation URL is used once: it is loaded and then cleared, and pages showing
        // a local chapter tail leave it untouched.
        if (!TextUtils.isEmpty(URL.URL_NAVI_BOOKBROWSER_2_ONLINE) && (!localChapterTail)) {
            loadUrlWithCover(URL.URL_NAVI_BOOKBROWSER_2_ONLINE);
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
        }

        // This local t shadows the HandlerThread field. Pending orders are flushed unless the
        // current subscribe type is 9, 10 or 11.
        int t = SubscribeManager.getInstance().getCurrentType();
        if (t != 11 && t != 9 && t != 10) {
            SubscribeManager.getInstance().flushPendingOrder();
        }

        DownloadReceiver.getInstance().setWebView(webView);
        PayHelper.notifySignResult(webView);
    }

    @Override
    public void onPause() {
        WelfareAppWidgetHelper.log("福利页 onPause 执行");
        WelfareAppWidgetHelper.onPause();
        if (hideListenFloatWindow) {
            LOG.E("devuser", "加入 webFragment过滤 : WebFragment 在onPause时加入");
            FloatWindowHelper.getInstance().removeFilterFragment(getFragmentScreenName());
        }
        super.onPause();
        isResumed = false;
        if (webView != null) {
            webView.onPause();

            CustomWebView.IH5NativeAdInterface nativeAdInterface = webView.getUpdateScroll();
            if (nativeAdInterface != null) {
                nativeAdInterface.onPause();
            }
        }
    }

    @Override
    public void onStart() {
        if (hideListenFloatWindow) {
            LOG.E("devuser", "加入 webFragment过滤 : WebFragment 在onResume时加入");
            FloatWindowHelper.getInstance().addFilterFragment(getFragmentScreenName());
        }
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_LOAD, true);
    }

    @Override
    protected HandlerMessageHelper onCreateHandlerMessager() {
        return new OnlineHelper(getActivity(), webView, this, this);
    }

    public CustomWebView getWebView() {
        return webView;
    }

    public ZYToolbar getToolbar() {
        return toolbar;
    }

    /** The page's title bar as a host sees it: its close button is the toolbar's navigation icon. */
    public TitleBar getTitleBar() {
        return new TitleBar();
    }

    public class TitleBar {
        public void showCloseButton() {
            if (coverView != null) {
                coverView.setNavigationIconVisible(View.VISIBLE);
            }
        }

        public void hideCloseButton() {
            if (coverView != null) {
                coverView.setNavigationIconVisible(View.GONE);
            }
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        if (progressWebView != null)
            return progressWebView.getSwipeRefreshLayout();
        else return null;
    }

    @Override
    public int getInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //拦截h5返回事件
            if (getWebView().getJavascriptAction().isH5InterceptBack()) {
                webView.loadUrl("javascript:" + getWebView().getJavascriptAction().getBackMethodName() + "()");
                return true;
            }
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    /**
     * Replaces the start URL, so getKey and getPageKey change too, and loads it with a plain GET
     * without updating currentUrl or scheduling history clearing.
     */
    public void setUrlAndLoad(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            webView.loadUrl(url);
        }
    }

    public NestedScrollWebView getNestedWebView() {
        return nestedWebView;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setVipPage(boolean vipPage) {
        isVipPage = vipPage;
    }

    public ProgressWebView getProgressWebView() {
        return progressWebView;
    }

    /**
     * Lays a banner of the page (a native window the page asked for) over the whole screen; the
     * caller places it by translation in screen coordinates and removes it again.
     */
    public void addBannerView(FrameLayout bannerView) {
        if (bannerView == null || getActivity() == null || getActivity().getWindow() == null) {
            return;
        }
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(bannerView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only changes the cover view's shadow; the refresh gesture stays as onCreateView set it.
     */
    public void setPullEnabled(boolean enabled) {
        coverView.setShadowVisible(enabled);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (!isInMultiWindowMode) {
            this.webView.reload();
        }
    }


    /**
     * Builds a text menu whose click is ignored while the helper is paused and inside
     * ActivityBookShelf. A feedback title opens the feedback page; in ActivityOnline the click
     * sets result 4098 and finishes the activity.
     */
    private TextMenu createTopMenu(String title) {
        return new TextMenu.TextMenuBuilder().text(TextUtils.isEmpty(title) ? getString(R.string.top_bookshelf) : title).textColor(getResources()
                .getColorStateList(R.color.bookshelf_icon_selector)).menuItemClick(new Menu
                .OnMenuItemListener() {
            @Override
            public void onMenuItemClick(View view) {
                if (((OnlineHelper) mHelper).mIsPause)
                    return;
                if (!(getActivity() instanceof ActivityBookShelf)) {
                    if (TextUtils.equals(title, APP.getString(R.string.feedback_response))) {
                        BEvent.event("myFeedback");
                        openFragment(newInstanceWithUrl(URL.appendURLParam(URL.URL_MY_FEEDBACK)));
                    } else if (getActivity() instanceof ActivityOnline) {
                        getActivity().setResult(4098);
                        getActivity().finish();
                    }
                }
            }
        }).build();
    }

    /**
     * Option 1 closes a closable page or forwards back to the activity. Option 2 clears the top of
     * the cover stack in the bookshelf and finishes the activity elsewhere. Option 4 opens the
     * shopping cart.
     */
    private class CoverEventListener implements OnlineCoverView.OnlineCoverListener {
        @Override
        public void onEvent(OnlineCoverView view, int option, Object obj) {
            if (option == 1) {
                if (isClosable) {
                    finish();
                } else {
                    getActivity().onBackPressed();
                }
            } else if (option == 2) {
                if (getActivity() instanceof ActivityBookShelf) {
                    getCoverFragmentManager().clearTop();
                } else {
                    getActivity().finish();
                }
            } else if (option == 4) {
                openShoppingCart();
            }
        }
    }

    /**
     * Event 0 marks a load as started and event 3 marks it as finished; both clear history once if
     * a load asked for it. Event 1 passes the loaded URL for the VIP-page check used in onDestroy,
     * and event 4 passes the page title.
     */
    private OnWebViewEventListener onWebViewEventListener = new OnWebViewEventListener() {
        @Override
        public void onWebViewEvent(CustomWebView view, int what, Object obj) {
            switch (what) {
                case 0: // loading started
                    isPageFinished = false;
                    if (pendingClearHistory) {
                        pendingClearHistory = false;
                        try {
                            webView.clearHistory();
                        } catch (Throwable e) {
                        }
                    }
                    break;
                case 1:
                    // 是否是特权页面
                    try {
                        String urlStr = (String) obj;
                        if (!TextUtils.isEmpty(urlStr) && Util.isVipH5(urlStr)) {
                            isVipPage = true;
                        } else {
                            isVipPage = false;
                        }
                        if (PluginRely.isDebuggable()) {
                            LOG.D("privilege", "当前页面加载的URL是否开通特权: " + isVipPage + "\n url--> " + urlStr);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 3: // loading finished
                    isPageFinished = true;
                    if (pendingClearHistory) {
                        pendingClearHistory = false;
                        try {
                            webView.clearHistory();
                        } catch (Throwable e) {
                        }
                    }
                    break;
                case 4: // title received
                    pageTitle = (String) obj;
                    // The title is shown only with the title bar enabled and when it does not
                    // contain a particular domain string.
                    if (showTitle && !TextUtils.isEmpty(pageTitle) && !pageTitle.contains("reader.example")) {
                        toolbar.setTitle(pageTitle);
                    }
                    break;
            }
        }
    };
}
