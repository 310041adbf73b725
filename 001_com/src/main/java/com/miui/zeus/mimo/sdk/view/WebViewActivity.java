package com.miui.zeus.mimo.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miui.zeus.mimo.sdk.AdInfoCache;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import mimo_1011.strings.codec.StringDecoder;

/**
 * Shows a link or an ad's landing page in a web view. The link comes in the intent; for an ad,
 * its key names the ad info kept in AdInfoCache, whose landing page is loaded. Links that are no
 * web page (app links, downloads) are handed to the system.
 */
public class WebViewActivity extends Activity {
    private static final String EXTRA_URL = StringDecoder.decode(new byte[]{}, "");
    private static final String EXTRA_AD_KEY = StringDecoder.decode(new byte[]{}, "");
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                // Only http and https load inside the web view. Any other scheme is offered to the
                // system as ACTION_VIEW. If no app takes it, the exception is dropped and the
                // current page stays. In both cases true is returned, so the web view never tries
                // to load such a link itself.
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception ignored) {
                }
                return true;
            }
        });
        setContentView(webView);
        String url = urlOf(getIntent());
        if (TextUtils.isEmpty(url)) {
            // Without a URL the activity closes at once.
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    private static String urlOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        String adKey = intent.getStringExtra(EXTRA_AD_KEY);
        // An ad's landing page wins over the URL extra. The URL extra is used when there is no
        // key, the cache has no entry, or the landing page is empty.
        BaseAdInfo adInfo = TextUtils.isEmpty(adKey) ? null : AdInfoCache.get(adKey);
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getLandingPageUrl())) {
            return adInfo.getLandingPageUrl();
        }
        return intent.getStringExtra(EXTRA_URL);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history and leaves the activity only when none is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The web view is destroyed and the field cleared, so a later back press skips the
            // history check.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
