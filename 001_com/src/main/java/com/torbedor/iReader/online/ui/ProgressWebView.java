/*
 * Hosts a CustomNestWebView inside a pull-to-refresh layout, and drives the refresh spinner and an
 * EmptyUI error overlay from the web view's numbered events. init creates the web view and gives
 * it innerWebViewListener. That listener starts or stops the spinner, shows the overlay, or
 * schedules a delayed check that can hide it, and then forwards every event to an optional outside
 * listener. URL loads that the web view asks about go to an optional UrlInterceptor. Back presses
 * first cancel a running refresh and then step back through the web view's history.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.os.Handler;
import android.support.extend.swipeRefreshLayout.NumbSwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.CustomNestWebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 带下拉刷新和加载失败页的 WebView 容器。
 */
public class ProgressWebView extends NumbSwipeRefreshLayout
        implements CustomWebView.ILoadUrlProcesser, OnThemeChangedListener {
    /**
     * Created once in initWebView and added as a child of this layout; most methods use it without
     * a null check, so init must have run.
     */
    protected CustomWebView webView;
    /**
     * 加载失败时覆盖在WebView之上的View
     */
    protected EmptyUI emptyUI = null;
    /**
     * 是否启用刷新
     */
    public boolean refreshEnabled;
    /**
     * Field initialisers run before the constructor body, so the two-argument constructor can
     * override this before init passes it to the web view.
     */
    private boolean cacheEnabled = true;
    /**
     * One shared runnable, so hiding the spinner always happens on the UI thread, whether it is
     * posted at once or after a delay.
     */
    private Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            setRefreshing(false);
        }
    };
    private Context context;
    private OnWebViewEventListener webViewEventListener;
    private PageReadyListener pageReadyListener;
    private UrlInterceptor urlInterceptor;
    /**
     * Runs 200 ms after checkEmptyDelayed; it does nothing while the web view has no parent.
     */
    private Runnable checkEmptyRunnable = new Runnable() {
        @Override
        public void run() {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent == null) {
                return;
            }
            // Two children are the baseline; only with a further child is the overlay hidden and
            // the web view shown again, the same count that makes showEmptyError return early.
            if (parent.getChildCount() > 2 && emptyUI != null) {
                emptyUI.hide();
                webView.setVisibility(View.VISIBLE);
            }
            parent.postInvalidate();
        }
    };
    private OnWebViewEventListener innerWebViewListener = new OnWebViewEventListener() {
        @Override
        public void onWebViewEvent(CustomWebView view, int type, Object data) {
            switch (type) {
                // Types 0 and 3 share this check, so whichever of them arrives first consumes the
                // flag, resets it and clears the history once.
                case 0: {
                    if (ActivityOnline.S) {
                        ActivityOnline.S = false;
                        webView.clearHistory();
                    }

                    if (isRefreshing()) {
                        post(hideRefreshRunnable);
                    }

                    // Type 0 also stops the spinner before the error overlay is shown.
                    showEmptyError();
                    break;
                }
                // Types 1 and 8 show the spinner only when refreshEnabled is set and it is not
                // already spinning.
                case 1:
                    if (refreshEnabled && !isRefreshing()) {
                        setRefreshing(true);
                    }
                    break;
                case 5:
                    if (isRefreshing()) {
                        post(hideRefreshRunnable);
                    }
                    break;
                case 7:
                    // The data must be a boxed Integer for this cast; at 100 or more the spinner
                    // hides 500 ms later, while 99 leaves it running.
                    int progress = (int) data;
                    if (progress >= 100) {
                        postDelayed(hideRefreshRunnable, 500);
                    }
                    break;
                case 6:
                    checkEmptyDelayed();
                    break;

                case 3: {
                    if (ActivityOnline.S) {
                        ActivityOnline.S = false;
                        webView.clearHistory();
                    }

                    if (isRefreshing()) {
                        post(hideRefreshRunnable);
                    }
                    // The page-ready callback fires only after the spinner has been asked to hide.
                    if (pageReadyListener != null)
                        pageReadyListener.onPageReady();
                    break;
                }

                case 8: {
                    if (refreshEnabled && !isRefreshing()) {
                        setRefreshing(true);
                    }
                    break;
                }

                default:
                    break;
            }

            // Every event, including unhandled types, reaches the outside listener after the
            // internal handling above.
            if (webViewEventListener != null)
                webViewEventListener.onWebViewEvent(view, type, data);
        }
    };

    public ProgressWebView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ProgressWebView(Context context, boolean cacheEnabled) {
        super(context);
        this.context = context;
        this.cacheEnabled = cacheEnabled;
        init();
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * initWebView must come first because the scroll callback and the settings below dereference
     * webView.
     */
    private void init() {
        initWebView();
        refreshEnabled = true;
        // Pull-to-refresh starts only when the web page is scrolled to its top.
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, android.view.View child) {
                return webView.canScrollVertically(-1);
            }
        });
        webView.setOverScrollMode(OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setShowImage(true);
        // Events are routed through innerWebViewListener; an outside listener is attached
        // separately with setWebViewEventListener.
        webView.init(innerWebViewListener);
    }

    /**
     * 停止加载并清空页面内容
     */
    public void clearWebView() {
        webView.stopLoading();
        webView.clearView();
    }

    public void disableRefresh() {
        // Disables the whole layout, which is separate from refreshEnabled; that flag only decides
        // whether events may start the spinner.
        setEnabled(false);
    }

    public void enableRefresh() {
        setEnabled(true);
    }

    public OnWebViewEventListener getWebViewEventListener() {
        // Returns the inner listener, not the one stored by setWebViewEventListener, so a caller
        // that feeds events to it gets the spinner and overlay handling.
        return innerWebViewListener;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Clamps the index returned by the superclass to the last child, so the result never
        // exceeds childCount - 1.
        return Math.min(super.getChildDrawingOrder(childCount, i), childCount - 1);
    }

    public CustomWebView getWebView() {
        return webView;
    }

    /**
     * cancel refreshing if needed, otherwise try to go back in the webview's history
     */
    public boolean handleBackPress() {
        if (isRefreshing()) {
            setRefreshing(false);
            return true;
        }

        // History is walked only when the current page is not marked as removed; a successful step
        // back turns refreshEnabled on again.
        if (!webView.isRemoveCurrPage() && webView.back()) {
            setRefreshEnabled(true);
            return true;
        }

        return false;
    }

    public void checkEmptyDelayed() {
        // A view that is not attached has no handler, and then no check is scheduled.
        Handler h = getHandler();
        if (h != null) {
            h.postDelayed(checkEmptyRunnable, 200);
        }
    }

    public boolean stopLoading() {
        if (webView == null)
            return false;

        // Exceptions are swallowed; true is returned only when a running refresh was cancelled.
        try {
            webView.stopLoading();
            if (isRefreshing()) {
                setRefreshing(false);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);

        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    protected void ensureEmptyUI() {
        if (emptyUI == null) {
            // When no factory is registered, emptyUI stays null and the error path leaves the web
            // view visible; the lookup is tried again on each call.
            EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
            if (factory != null) {
                emptyUI = factory.create(this);
                emptyUI.onErrorClick(new Function1<EmptyUI, Unit>() {
                    @Override
                    public Unit invoke(EmptyUI emptyUI) {
                        // The retry stops and reloads the page; this callback does not hide the
                        // overlay itself.
                        webView.stopLoading();
                        webView.reload();
                        return null;
                    }
                });
            }
        }
    }

    protected void initWebView() {
        setColorSchemeResources(R.color.color_common_text_accent);
        try {
            webView = new CustomNestWebView(context, cacheEnabled);
        } catch (Throwable t) {
            webView = new CustomNestWebView(context, cacheEnabled);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, lp);

        webView.setLoadUrlProcesser(this);
    }

    public void setCacheMode(int mode) {
        webView.setCacheMode(mode);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The overlay's current view is measured and laid out here to the full measured size of
        // this layout on every measure pass.
        if (emptyUI != null) {
            View empty = emptyUI.getShowingView();
            if (empty != null) {
                empty.measure(widthMeasureSpec, heightMeasureSpec);
                empty.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        // isNight is ignored; the colour is read from ThemeManager.
        this.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));
    }

    public void setUrlInterceptor(UrlInterceptor urlInterceptor) {
        this.urlInterceptor = urlInterceptor;
    }

    /**
     * callback from webView
     */
    @Override
    public boolean processLoadUrl(CustomWebView view, String url) {
        // Without an interceptor every URL is left to the web view's normal handling.
        return urlInterceptor != null && urlInterceptor.shouldInterceptUrl(this, url);
    }

    public void setPageReadyListener(PageReadyListener pageReadyListener) {
        this.pageReadyListener = pageReadyListener;
    }

    public void setRefreshEnabled(boolean enable) {
        this.refreshEnabled = enable;
    }

    public void setWebViewEventListener(OnWebViewEventListener webViewEventListener) {
        this.webViewEventListener = webViewEventListener;
    }

    public void showEmptyError() {
        Handler h = getHandler();
        if (h != null) {
            // Cancels a pending empty check so that it cannot hide the overlay that is about to be
            // shown.
            h.removeCallbacks(checkEmptyRunnable);
        }
        if (getChildCount() > 2) return;

        ensureEmptyUI();
        if (emptyUI != null) {
            emptyUI.onError();
            // INVISIBLE keeps the web view's layout space while the overlay covers it.
            webView.setVisibility(View.INVISIBLE);
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return this;
    }

    /**
     * 判断 URL 是不是走指定流程。
     */
    public interface UrlInterceptor {
        boolean shouldInterceptUrl(ProgressWebView view, String url);
    }

    public interface PageReadyListener {
        void onPageReady();
    }
}
