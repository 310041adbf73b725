/*
 * A WebView for a window docked at the bottom of its parent. It passes page events to an optional
 * listener as integer codes: 2 with the page title, 3 when a page finishes and 4 on a load error.
 * Every load through loadUrl first goes through Utils.transformUrl and then the DnsManager
 * host-to-IP rewrite. Clicked links either stay in this view or are handed to the external
 * browser.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.dns.DnsManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.net.Utils;

public class WindowWebView extends AbsDownloadWebView {

    /**
     * Null until a setter is called; each callback checks for null, so events that arrive before a
     * listener is set are dropped.
     */
    private WebStateListener stateListener;

    public WindowWebView(Context context) {
        super(context);
        initSettings();
    }

    public WindowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    /**
     * Both constructors run this after super, so every instance gets the same settings, bridge and
     * clients.
     */
    private void initSettings() {
        WebSettings s = getSettings();
        s.setJavaScriptEnabled(true);
        s.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page scripts reach the bridge under the name "TorbeDorJS"; the bridge is given this
        // view.
        addJavascriptInterface(new JavascriptAction(this), "TorbeDorJS");
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
        getSettings().setSavePassword(false);
        setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Code 3 always carries an empty string.
                if (stateListener != null) {
                    stateListener.onWebState(WindowWebView.this, 3, "");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // This older error overload does not call super; it only reports code 4.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                if (stateListener != null) {
                    stateListener.onWebState(WindowWebView.this, 4, "");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // why: 需要跳转到外部浏览器; a page not of the app's own (nor of an IP the app's DNS
                // config gave for its hosts) opens there too, as this view always holds the bridge.
                try {
                    // Lowercasing the URL lets "Launch=Outside" match too.
                    if (url.toLowerCase().contains("launch=outside")
                            || !(CustomWebView.needEnableJavascriptInterface(url) || DnsManager.getInstance().isHostResolved(url))) {
                        APP.openURLByBrowser(url);
                        return true;
                    }
                } catch (Exception e) {
                    // Any exception from the checks or from opening the browser shows a toast.
                    // Returning true still keeps the URL from loading in this view.
                    APP.showToast(APP.getString(R.string.need_web_browser));
                    return true;
                }
                // This goes through the overridden loadUrl, so followed links also get the
                // transform and IP rewrite. Returning true stops the WebView from loading the URL
                // a second time.
                view.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(view,url);
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int i) {

            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                // Code 2 passes the received title through unchanged.
                if (stateListener != null) {
                    stateListener.onWebState(WindowWebView.this, 2, s);
                }
                super.onReceivedTitle(webView, s);
            }
        });
    }

    /**
     * The argument picks a fraction of the display height: 1 gives 1/4, 2 gives 3/7, and anything
     * else gives 5/8. For a 1600 px display this is 400, 685 and 1000 px. Multiplying before
     * dividing keeps integer precision. New RelativeLayout params replace any existing ones.
     */
    public void updateLayoutHeight(int height) {
        RelativeLayout.LayoutParams mLayouParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLayouParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        switch (height) {
            case 1:
                mLayouParams.height = DeviceInfor.DisplayHeight() * 1 / 4;
                break;
            case 2:
                mLayouParams.height = DeviceInfor.DisplayHeight() * 3 / 7;
                break;
            case 3:
                mLayouParams.height = DeviceInfor.DisplayHeight() * 5 / 8;
                break;
            default:
                mLayouParams.height = DeviceInfor.DisplayHeight() * 5 / 8;
                break;
        }
        if(APP.isInMultiWindowMode)
        {
        	// In multi-window mode the height is cut to two thirds, so 1000 becomes 666.
        	mLayouParams.height = mLayouParams.height*2/3;
        }
        setLayoutParams(mLayouParams);
    }

    public void setStateListener(WebStateListener l) {
        stateListener = l;
    }


    @Override
    public void loadUrl(String url) {
        // The transform runs before the host-to-IP replacement, so the replacement acts on the
        // transformed URL.
        String epubUrl = Utils.transformUrl(url);
        super.loadUrl(DnsManager.getInstance().replaceHostWithIp(epubUrl));
    }

    /**
     * Same as setStateListener.
     */
    public void setWebStateListener(WebStateListener l) {
        setStateListener(l);
    }
}
