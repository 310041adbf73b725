package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A web view whose page can ask to be told about app downloads: the page registers a JS callback
 * (optionally for one package), and download progress and package changes are reported to it.
 */
public class AbsDownloadWebView extends WebView {

    /** A JS callback registered by the page for download reports. */
    public static class ApkMethod {
        /** The JS function to call. */
        public String callback;
        /** The package watched; empty for every package. */
        public String packageName;

        public void parse(JSONObject json) {
            // A null JSON leaves both fields as they were.
            if (json == null) {
                return;
            }
            // optString gives an empty string for a missing key, so a JSON without "callback"
            // leaves isValid false.
            callback = json.optString("callback");
            // The page sends the package under "packName". An empty value watches every package.
            packageName = json.optString("packName");
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(callback);
        }
    }

    private ApkMethod mApkMethod;

    public AbsDownloadWebView(Context context) {
        super(context);
    }

    public AbsDownloadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsDownloadWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one callback is kept. A new registration replaces the old one, and null clears it.
     */
    public void registerApkMethod(ApkMethod method) {
        mApkMethod = method;
    }

    public ApkMethod getRegisterApkMethod() {
        return mApkMethod;
    }
}
