package com.torbedor.iReader.online;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import org.json.JSONObject;

import app.callalor.JsBridgeActions;
import app.ixbebex.FeeDispatcher;

/**
 * The object the app's own pages reach as their JS bridge. A page sends a command as JSON to
 * do_command; the command's "Enable" field picks the action (JsBridgeActions.handleJsAction), and
 * a command without one is a store command whose "Action" (download, order, or a read order) picks its handler.
 * Commands may also come from native code (push messages, shares, plugins) without a web view.
 */
public class JavascriptAction {

    private static final String TAG = "JavascriptAction";

    /** The read-order actions handed straight to FeeDispatcher.dispatchReadOrder (an order reaches it through doOrder). */
    private static final String READ_ORDER_ACTIONS = "(?i)ixbeBexDownload|readNow|onlineReader|QRDownload";

    /** The page that hosts the web view, as the bridge's actions need it. */
    public interface JavascriptActionListener {
        void setAccountChangeHandled(boolean accountChangeHandled);

        void onUploadIconRequest(String jsInfo, int position);

        void onCoverStateChanged(AbsDownloadWebView view, int flags, int state);

        /** The page reports that it timed out (js "timeout"). */
        void onTimeout(boolean timeout);

        /** The page asks for the help center (js action "helpcenter"). */
        void showHelpCenter();
    }

    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the page sets these on the bridge thread while the app reads them on the
     * main thread.
     */
    private volatile String backMethodName;
    private volatile int scrollType;

    public JavascriptAction() {
        this(null);
    }

    public JavascriptAction(WebView webView) {
        this.webView = webView;
    }

    /** Runs one command; it is carried out on the main thread. */
    @JavascriptInterface
    public void do_command(final String command) {
        // An empty or null command is dropped before parsing, so nothing is posted.
        if (TextUtils.isEmpty(command)) {
            return;
        }
        final JSONObject json;
        // Parsing happens on the bridge's calling thread, so malformed JSON is only logged and
        // never reaches the main thread.
        try {
            json = new JSONObject(command);
        } catch (Exception e) {
            LOG.E(TAG, "bad command: " + e.getMessage());
            return;
        }
        // JavascriptInterface methods are not called on the main thread, and the handlers touch
        // views and activities, so they run from this post.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String action = json.optString("Action");
                // "Enable" is checked before "Action", so a command that has both is always
                // handled by handleJsAction.
                if (json.has("Enable")) {
                    // The view is null for an action built with the no-argument constructor, or
                    // over a plain WebView.
                    AbsDownloadWebView view = webView instanceof AbsDownloadWebView ? (AbsDownloadWebView) webView : null;
                    JsBridgeActions.handleJsAction(APP.getCurrActivity(), view, json);
                } else if ("download".equalsIgnoreCase(action)) {
                    JsBridgeActions.downloadStateHandler.requestDownload(json);
                } else if ("order".equalsIgnoreCase(action)) {
                    JsBridgeActions.downloadProgressHandler.doOrder(json);
                } else if (action.matches(READ_ORDER_ACTIONS)) {
                    FeeDispatcher.getInstance().dispatchReadOrder(json);
                }
            }
        });
    }

    /**
     * The page takes the back key: back then calls this JS function instead of leaving the page.
     * An empty name gives the back key back to the app.
     */
    @JavascriptInterface
    public void setBackIntercept(String methodName) {
        // Null and empty both store null, so isH5InterceptBack then answers false.
        backMethodName = TextUtils.isEmpty(methodName) ? null : methodName;
    }

    public boolean isH5InterceptBack() {
        return backMethodName != null;
    }

    public String getBackMethodName() {
        return backMethodName;
    }

    /** Where the welfare page should scroll to when it shows; the page reads it back. */
    public void setScroll(int type) {
        scrollType = type;
    }

    @JavascriptInterface
    public int getScroll() {
        return scrollType;
    }

    /** Calls the page's JS function with one string argument, on the main thread. */
    public static void callJS(final WebView webView, final String callback, final String result) {
        if (webView == null || TextUtils.isEmpty(callback)) {
            return;
        }
        // JSONObject.quote makes the result a quoted JS string literal, so quotes in it cannot end
        // the call; the callback name goes in as it stands and must be a function expression.
        final String script = "javascript:" + callback + "(" + JSONObject.quote(result == null ? "" : result) + ")";
        // post() lets callJS be called from any thread, because loadUrl must run on the view's
        // thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }
}
