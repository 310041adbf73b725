package com.telrono.advlib.__remote__.framework.Ch4omeFw.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;

/**
 * Holds the web view of an ad's landing page.
 */
public class WebViewContainer extends FrameLayout {
    private final AdsObject adsObject;
    private AdWebView webView;

    public WebViewContainer(Context context, AdsObject adsObject) {
        super(context);
        this.adsObject = adsObject;
    }

    /** Creates the web view, height pixels high; pages open inside it unless client says otherwise. */
    public void initWebView(int height, WebViewClient client) {
        // Must run before initSettings and getWebView; until then webView is null and initSettings
        // throws NullPointerException.
        webView = new AdWebView(getContext());
        webView.bindAdsObject(adsObject);
        // A client of its own keeps link loads inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(client != null ? client : new WebViewClient());
        // The height is in pixels; the width fills the container.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void initSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With overview mode, pages are zoomed out to fit the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public AdWebView getWebView() {
        return webView;
    }
}
