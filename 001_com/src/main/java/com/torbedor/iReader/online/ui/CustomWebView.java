package com.torbedor.iReader.online.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import org.json.JSONObject;

/**
 * The web view of the app's web pages. It reports what happens to the page through
 * OnWebViewEventListener (EVENT_*), lets a ILoadUrlProcesser take over navigations, and gives
 * the app's own pages (see needEnableJavascriptInterface) the JS bridge JavascriptAction under
 * the name "TorbeDorJS".
 */
public class CustomWebView extends AbsDownloadWebView {

    public static final int EVENT_ERROR = 0;
    public static final int EVENT_PAGE_STARTED = 1;
    public static final int EVENT_PAGE_FINISHED = 3;
    public static final int EVENT_TITLE = 4;
    public static final int EVENT_PAGE_VISIBLE = 5;
    public static final int EVENT_CLOSE = 6;
    public static final int EVENT_PROGRESS = 7;
    public static final int EVENT_RELOAD = 8;

    private static final String JS_NAME = "TorbeDorJS";

    /** Takes over a navigation: true when it handled the URL and the view must not load it. */
    public interface ILoadUrlProcesser {
        boolean processLoadUrl(CustomWebView view, String url);
    }

    /** The native ads a page places over itself. */
    public interface IH5NativeAdInterface {
        void changeFlingState(boolean flinging);

        void initNativeAdRect(JSONObject configJson);

        boolean initNativeDialogAdRect(JSONObject configJson);

        /** The page tells where its ad answers touches (its "type" is the touch, e.g. "down"). */
        default void onAdMotionEvent(JSONObject configJson) {
        }

        /** The page went on scrolling after a fling, from (oldL, oldT) to (l, t). */
        default void onScrollAfterFling(int l, int t, int oldL, int oldT) {
        }

        default void onResumed() {
        }

        default void onPause() {
        }
    }

    private OnWebViewEventListener eventListener;
    private ILoadUrlProcesser loadUrlProcesser;
    private IH5NativeAdInterface nativeAdInterface;
    private JavascriptAction.JavascriptActionListener fragment;
    private final JavascriptAction javascriptAction;
    private boolean javascriptInterfaceEnabled;
    private boolean canGoBack = true;
    private boolean needShowProgress = true;
    private boolean clearHistoryOnFinish;
    private boolean pageLoading;
    private boolean linksInCurrentPage;

    public CustomWebView(Context context) {
        super(context);
        javascriptAction = new JavascriptAction(this);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        javascriptAction = new JavascriptAction(this);
    }

    /**
     * The app's own pages: those on the host of the app's server, or on a host of its domain,
     * and the pages packed in the app.
     */
    public static boolean needEnableJavascriptInterface(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("file:///android_asset/")) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        String ownHost = Uri.parse(URL.URL_BASE_PHP).getHost();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ownHost)) {
            return false;
        }
        if (host.equalsIgnoreCase(ownHost)) {
            return true;
        }
        int dot = ownHost.indexOf('.');
        if (dot < 0 || ownHost.matches("[0-9.]+")) {
            return false;
        }
        return host.toLowerCase().endsWith(ownHost.substring(dot).toLowerCase());
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(OnWebViewEventListener listener) {
        eventListener = listener;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return CustomWebView.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageLoading = true;
                linksInCurrentPage = url != null && url.contains("launch=inpage");
                boolean enable = needEnableJavascriptInterface(url);
                if (!enable && javascriptInterfaceEnabled && !TextUtils.isEmpty(url)) {
                    // The bridge is taken away only on a new load: load the page again without it.
                    setJavascriptInterfaceEnable(false);
                    view.stopLoading();
                    view.loadUrl(url);
                    return;
                }
                setJavascriptInterfaceEnable(enable);
                notifyEvent(EVENT_PAGE_STARTED, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                notifyEvent(EVENT_PAGE_VISIBLE, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoading = false;
                if (clearHistoryOnFinish) {
                    clearHistoryOnFinish = false;
                    clearHistory();
                }
                notifyEvent(EVENT_PAGE_FINISHED, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request != null && request.isForMainFrame()) {
                    pageLoading = false;
                    notifyEvent(EVENT_ERROR, error == null ? null : error.getDescription());
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                notifyEvent(EVENT_TITLE, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (needShowProgress) {
                    notifyEvent(EVENT_PROGRESS, newProgress);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                notifyEvent(EVENT_CLOSE, null);
            }
        });
    }

    private void notifyEvent(int event, Object data) {
        if (eventListener != null) {
            eventListener.onWebViewEvent(this, event, data);
        }
    }

    /** The processer decides first; a URL it leaves is loaded by the view. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return loadUrlProcesser != null && loadUrlProcesser.processLoadUrl(this, url);
    }

    public void setLoadUrlProcesser(ILoadUrlProcesser processer) {
        loadUrlProcesser = processer;
    }

    @SuppressLint("JavascriptInterface")
    public void setJavascriptInterfaceEnable(boolean enable) {
        if (enable == javascriptInterfaceEnabled) {
            return;
        }
        javascriptInterfaceEnabled = enable;
        if (enable) {
            addJavascriptInterface(javascriptAction, JS_NAME);
        } else {
            removeJavascriptInterface(JS_NAME);
        }
    }

    public boolean ismEnableJavascriptInterface() {
        return javascriptInterfaceEnabled;
    }

    /** Takes the bridge away until a page of the app's own loads. */
    public void reseteJavascriptInterfaceEnable() {
        setJavascriptInterfaceEnable(false);
    }

    /** Download commands of the bridge are taken from the app's own pages only. */
    public boolean isEnableDownloadBookJS() {
        return javascriptInterfaceEnabled;
    }

    public JavascriptAction getJavascriptAction() {
        return javascriptAction;
    }

    public JavascriptAction.JavascriptActionListener getFragment() {
        return fragment;
    }

    public void setFragment(JavascriptAction.JavascriptActionListener fragment) {
        this.fragment = fragment;
    }

    public IH5NativeAdInterface getUpdateScroll() {
        return nativeAdInterface;
    }

    public void setNativeAdInterface(IH5NativeAdInterface nativeAdInterface) {
        this.nativeAdInterface = nativeAdInterface;
    }

    /** The page's native ads are let go. */
    public void releaseAdSource() {
        nativeAdInterface = null;
    }

    /**
     * A page taken out of its pager: its scrolls are no longer reported to the ads that follow
     * them (getUpdateScroll).
     */
    public void clearScrollContainersListener() {
        nativeAdInterface = null;
    }

    public void setShowImage(boolean show) {
        getSettings().setBlockNetworkImage(!show);
    }

    public void setCacheMode(int mode) {
        getSettings().setCacheMode(mode);
    }

    public boolean isCanGoBack() {
        return canGoBack;
    }

    public void setIsCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    /** Goes back in the history, when going back is allowed and there is history. */
    public boolean back() {
        if (canGoBack && canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** A page that must not stay in the history: back leaves the view instead of going to it. */
    public boolean isRemoveCurrPage() {
        String url = getUrl();
        return url != null && url.contains("removecurrpage=1");
    }

    public void setmIsNeedShowProgress(boolean needShowProgress) {
        this.needShowProgress = needShowProgress;
    }

    /** The history is cleared when the next page has loaded. */
    public void enableChlearHistory() {
        clearHistoryOnFinish = true;
    }

    /** True while the page is still loading: a navigation then is a redirect, not a tap. */
    public boolean isEmptyLoad() {
        return pageLoading;
    }

    /** The next navigation counts as the user's. */
    public void resetEmptySkip() {
        pageLoading = false;
    }

    /** The page keeps its links in itself ("launch=inpage" in its URL). */
    public boolean isLoadUrlInCurrentPage() {
        return linksInCurrentPage;
    }

    /** Other pages open their links in a new page. */
    public boolean isLoadUrlInNewPage() {
        return !linksInCurrentPage;
    }

    /** The app's own pages are told of onResume(). */
    public boolean isRegistOnResume() {
        return javascriptInterfaceEnabled;
    }

    /** Loads the URL unless it is the page already shown. */
    public void loadUrlNoFroce(String url) {
        if (url != null && !url.equals(getUrl())) {
            loadUrl(url);
        }
    }

    public void smoothScrollToTop() {
        ObjectAnimator.ofInt(this, "scrollY", getScrollY(), 0).setDuration(300).start();
    }
}
