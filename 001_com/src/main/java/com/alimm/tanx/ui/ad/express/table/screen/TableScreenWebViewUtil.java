package com.alimm.tanx.ui.ad.express.table.screen;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alimm.tanx.core.ad.bean.BidInfo;
import com.alimm.tanx.core.ad.bean.CreativeItem;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.utils.LogUtils;
import com.dorvadex.ddRead.tablescreen.TableScreenAdWrapper;
import com.dorvadex.ddRead.tablescreen.TableScreenWebCallback;

/**
 * The web part of the table-screen page: a WebView in the page's container showing the creative
 * (title, picture, description), and the web countdown the page waits for before it may offer its
 * force-close button. Its methods follow the page's life: tanxu_do(...) sets up, tanxu_for() pauses,
 * tanxu_int() resumes, tanxu_do() tears down.
 */
public class TableScreenWebViewUtil {
    private static final String TAG = "TableScreenWebViewUtil";
    /** Length of the web countdown, counted only while the page is in front. */
    private static final long WEB_COUNTDOWN_MS = 5000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private TableScreenWebCallback callback;
    /**
     * Shrinks at each pause by the time run since the last start. It is 0 once the countdown is
     * over.
     */
    private long remainingMs = WEB_COUNTDOWN_MS;
    /**
     * elapsedRealtime of the last start, which is always above 0 after boot. 0 means the countdown
     * is not running.
     */
    private long countdownStartedAt;
    private boolean pageLoaded;
    private boolean paused;
    private boolean countdownOver;

    private final Runnable countdownEnd = new Runnable() {
        @Override
        public void run() {
            countdownOver = true;
            remainingMs = 0;
            if (callback != null) {
                callback.onCountDownOver();
            }
        }
    };

    /** Puts the WebView into {@code container} and shows the ad's creative in it. */
    @SuppressLint("SetJavaScriptEnabled")
    public void tanxu_do(LinearLayout container, BidInfo bidInfo, TanxAdSlot adSlot, TableScreenAdWrapper adWrapper,
                         TableScreenWebCallback webCallback) {
        // Set before the null check. With a null container no page loads, so the callback is never
        // called.
        this.callback = webCallback;
        if (container == null) {
            return;
        }
        webView = new WebView(container.getContext());
        webView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript stays off because the page is plain HTML built by buildPage.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once for one load. Only the first reports the
                // show and starts the countdown.
                if (pageLoaded) {
                    return;
                }
                pageLoaded = true;
                if (callback != null) {
                    callback.onPageLoaded();
                }
                if (adWrapper != null && adWrapper.adListener != null) {
                    adWrapper.adListener.onAdShow();
                }
                // Does nothing while paused. A page that finished loading in the background starts
                // its countdown on tanxu_int().
                startCountdown();
            }
        });
        container.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LogUtils.d(TAG, "load creative of " + (adSlot == null ? "" : adSlot.getPid()));
        // With a null base URL the page loads as about:blank.
        webView.loadDataWithBaseURL(null, buildPage(bidInfo == null ? null : bidInfo.getCreativeItem()),
                "text/html", "utf-8", null);
    }

    /** Pauses the page and its countdown. */
    public void tanxu_for() {
        paused = true;
        if (webView != null) {
            webView.onPause();
        }
        // Only a running countdown is paused. A countdown that is over, or not started, keeps its
        // remainingMs.
        if (pageLoaded && !countdownOver && countdownStartedAt > 0) {
            handler.removeCallbacks(countdownEnd);
            // For example, with 5000 ms left and a pause 1800 ms after the start, 3200 ms remain.
            // The max keeps a late pause from going below 0.
            remainingMs = Math.max(0, remainingMs - (SystemClock.elapsedRealtime() - countdownStartedAt));
            countdownStartedAt = 0;
        }
    }

    /** Resumes the page and what is left of its countdown. */
    public void tanxu_int() {
        paused = false;
        if (webView != null) {
            webView.onResume();
        }
        // Before the page loads there is nothing to resume. onPageFinished starts the countdown
        // then.
        if (pageLoaded) {
            startCountdown();
        }
    }

    /** Tears the WebView down. */
    public void tanxu_do() {
        // Removing the pending end first keeps onCountDownOver from reaching a page that is being
        // torn down.
        handler.removeCallbacks(countdownEnd);
        callback = null;
        if (webView != null) {
            // The WebView is detached from its parent before destroy() runs.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    private void startCountdown() {
        // Paused waits for a resume. An ended countdown never restarts. A running one is not
        // posted twice.
        if (paused || countdownOver || countdownStartedAt > 0) {
            return;
        }
        countdownStartedAt = SystemClock.elapsedRealtime();
        handler.postDelayed(countdownEnd, remainingMs);
    }

    /**
     * A null creative gives a page with an empty body.
     */
    private static String buildPage(CreativeItem creative) {
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width,"
                + "initial-scale=1\"></head><body style=\"margin:0;text-align:center\">");
        if (creative != null) {
            if (!TextUtils.isEmpty(creative.getImageUrl())) {
                // Each creative field goes through htmlEncode, so quotes and angle brackets show
                // as text instead of ending the attribute or opening tags.
                html.append("<img style=\"max-width:100%\" src=\"").append(TextUtils.htmlEncode(creative.getImageUrl()))
                        .append("\"/>");
            }
            if (!TextUtils.isEmpty(creative.getTitle())) {
                html.append("<h3>").append(TextUtils.htmlEncode(creative.getTitle())).append("</h3>");
            }
            if (!TextUtils.isEmpty(creative.getDescription())) {
                html.append("<p>").append(TextUtils.htmlEncode(creative.getDescription())).append("</p>");
            }
        }
        return html.append("</body></html>").toString();
    }
}
