package com.galtedor.adsdk.webview;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view, kept out of sight, that loads the tracking page of an app download while the
 * download runs. The trace data is a link, or else a page of HTML.
 */
public class DownloadTraceView extends WebView {
    public DownloadTraceView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // JavaScript and DOM storage are on for the tracking page, and file access is off.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        // A plain WebViewClient keeps page navigation inside this view instead of handing it to a
        // browser.
        setWebViewClient(new WebViewClient());
    }

    public void load(String traceData) {
        if (TextUtils.isEmpty(traceData)) {
            return;
        }
        // The prefix test is case sensitive. Anything else, uppercase schemes included, is loaded
        // as HTML with no base URL.
        if (traceData.startsWith("http://") || traceData.startsWith("https://")) {
            loadUrl(traceData);
        } else {
            loadDataWithBaseURL(null, traceData, "text/html", "utf-8", null);
        }
    }
}
