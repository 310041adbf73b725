package cn.soldetix.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shared state of the task SDK: the server host, the reward's display name and the host's listener.
 */
public final class TaskManager {
    /** Task server; empty until the host or a task's config sets one. */
    public static String host = "";
    /** Name of the reward shown to the user. */
    public static String rewardName = "";

    /**
     * This is a static reference, so the listener stays reachable until another one, or null, is
     * set.
     */
    private static TaskListener taskListener;

    private TaskManager() {
    }

    public static void setTaskListener(TaskListener listener) {
        taskListener = listener;
    }

    public static TaskListener getTaskListener() {
        return taskListener;
    }

    public static void notifyTaskState(TaskState state) {
        // The listener is read once into a local, so a concurrent setTaskListener(null) cannot
        // clear it between the check and the call.
        TaskListener listener = taskListener;
        if (listener != null) {
            listener.onTaskState(state);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode lays pages out at their own viewport width and zooms
        // them out to fit the screen on load.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /** Lets the page's downloads open outside the WebView, from the hosting activity. */
    public static void bindWebView(final Activity activity, WebView webView) {
        if (activity == null || webView == null) {
            return;
        }
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            try {
                // Any app that handles the URL gets it. If none is installed, startActivity throws
                // and the download is only logged.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                LogUtil.log("TaskManager", "no app opens " + url);
            }
        });
    }
}
