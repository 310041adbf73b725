package com.torbedor.iReader.tools;

import android.webkit.WebView;

/**
 * Runs a "javascript:..." call in a page.
 */
public class JsCaller {

    /** Loads the script into the web view; nothing happens when the view is gone. */
    public static void callJs(WebView webView, String script) {
        // The script is loaded as a URL, so it has to start with "javascript:" to run in the page.
        if (webView != null && script != null) {
            webView.loadUrl(script);
        }
    }
}
