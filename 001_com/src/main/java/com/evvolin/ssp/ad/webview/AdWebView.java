/*
 * WebView for ad creatives in which every constructor applies the same settings, including
 * JavaScript, DOM storage, cookies with third-party ones, and media that plays without a gesture.
 * The view listens to itself for downloads, handing each download URL to an external ACTION_VIEW
 * activity, and for touches, recording that the user touched it. The creative is set either
 * directly or parsed from serialized AdMessage bytes. trace then reports tracking events for that
 * creative through TrackManager, and does nothing while no creative is set.
 */
package com.evvolin.ssp.ad.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evvolin.ssp.ad.core.track.TrackManager;
import com.evvolin.ssp.ad.core.util.LogUtils;

import java.util.HashMap;

public class AdWebView extends WebView implements DownloadListener, View.OnTouchListener {
    public AdWebView(Context context) {
        super(context);
        setupSettings(context);
    }

    public AdWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupSettings(context);
    }

    public AdWebView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        setupSettings(context);
    }

    public AdWebView(Activity fromActivity) {
        super(fromActivity);
        setupSettings(fromActivity);
    }

    /**
     * Creative used by trace; it is null until a setMaterial call succeeds, and trace skips
     * reporting while it is null.
     */
    private com.evvolin.ssp.ad.core.proto.model.AdMessage.Creative material;
    /**
     * Set on each byte-array setMaterial call, even when the bytes are null or fail to parse.
     */
    private long loadTime=0;
    /**
     * Becomes true on the first touch and is never reset here.
     */
    boolean touched = false;


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setupSettings(Context context) {
        setAnimationCacheEnabled(true);
        setDrawingCacheEnabled(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(true);
        webSettings.setAppCacheEnabled(true);
        // The cache path uses the application context's cache directory rather than the view's own
        // context.
        if (getContext() != null) {
            webSettings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        }
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // These calls exist from API 16; both keep JavaScript in file: pages from reaching other
        // files or other origins.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            // Available from API 17; lets ad video and audio start without a user gesture.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setSupportZoom(true);
        // Built-in zoom controls are turned on only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            webSettings.setBuiltInZoomControls(true);
        } else {
            webSettings.setBuiltInZoomControls(false);
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);
        if (Build.VERSION.SDK_INT < 19) {
            // Before API 19 the database path is set explicitly, under the app's own data
            // directory built from its package name.
            webSettings.setDatabasePath("/data/data/" + context.getPackageName() + "/databases/");
        }
        // Compatibility mode blocks http scripts and frames in an https page, but still loads its
        // http images and media.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // Third-party cookie acceptance is set per WebView and only exists from API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        // Caps the app cache at 80 MB, that is 80 * 1024 * 1024 = 83,886,080 bytes.
        webSettings.setAppCacheMaxSize(80 * 1024 * 1024);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The view acts as its own download and touch listener, so onDownloadStart and onTouch
        // below receive these events.
        setDownloadListener(this);

        this.setOnTouchListener(this);
    }

    public boolean isTouched() {
        return touched;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        LogUtils.dNoClassName("webview download url: " + url);
        try {
            // Opens the URL in whichever app handles ACTION_VIEW. NEW_TASK is needed because the
            // context may not be an Activity, and failures such as having no matching app are only
            // printed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        touched = true;
        // Returning false leaves the event unconsumed, so the WebView still scrolls and handles
        // clicks normally.
        return false;
    }


    /**
     * Sets the creative directly and leaves loadTime unchanged.
     */
    public void setMaterial(com.evvolin.ssp.ad.core.proto.model.AdMessage.Creative creative) {
        this.material = creative;
    }

    /**
     * Reports an event of the given type with extra parameters; any Throwable from tracking is
     * caught and printed, so it never reaches the caller.
     */
    public void trace(int type, HashMap<String, String> mapParams) {
        try {
            if (material != null)
                TrackManager.getInstance(this.getContext().getApplicationContext()).dealTrack(material, mapParams, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setMaterial(byte[] adBytes) {
        try {
            loadTime = System.currentTimeMillis();
            if (adBytes == null) {
                LogUtils.dNoClassName("adBytes==null");
                return;
            }
            // If parsing fails, the previous material stays in place and the exception is only
            // printed.
            this.material = com.evvolin.ssp.ad.core.proto.model.AdMessage.parseFrom(adBytes).ubixCreative;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
