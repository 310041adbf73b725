/*
 * A WebView that shows an HTML body fragment inside a raw-resource template, reports the rendered
 * content size, and hands link clicks to a listener. The constructor strips in-page anchor links
 * from the body and substitutes it for the template's ${BODYHTML} placeholder. loadContent then
 * loads the page. When loading finishes, the page's testResizeWindow function is invoked. The
 * bridge method adjustContentRealWidth, registered as HTMLOUT, stores the size in device pixels
 * and notifies the size listener on the UI thread.
 */
package com.torbedor.iReader.read.HighLine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dns.DnsManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ViewConstructor")
public class TaggingViewExtended extends WebView {
    /**
     * Content size in device pixels, written from the JavaScript bridge thread.
     */
    public int contentWidth;
    public int contentHeight;
    private String htmlContent = null;
    private OnContentSizeListener contentSizeListener = null;
    private OnUrlClickListener urlClickListener = null;
    private Activity activity = null;
    private int viewMode;

    public interface OnContentSizeListener {
        void onContentSizeChanged(int width, int height);
    }

    public interface OnUrlClickListener {
        void onUrlClick(String url);
    }

    public class JavaScriptInterface {
        @JavascriptInterface
        public void adjustContentRealWidth(double jsWidth, double jsHeight) {
            // Converts CSS pixels to device pixels; for example, density 2.0 and a width of 320.5
            // give (int) 641.0 = 641.
            TaggingViewExtended.this.contentWidth = (int) (TaggingViewExtended.this.getResources().getDisplayMetrics().density * jsWidth);
            TaggingViewExtended.this.contentHeight = (int) (TaggingViewExtended.this.getResources().getDisplayMetrics().density * jsHeight);
            if (TaggingViewExtended.this.contentSizeListener != null) {
                TaggingViewExtended.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TaggingViewExtended.this.contentSizeListener.onContentSizeChanged(TaggingViewExtended.this.contentWidth, TaggingViewExtended.this.contentHeight);
                    }
                });
            }
        }

        @Override
        @JavascriptInterface
        public String toString() {
            // Returns the same name used for registration in initSettings.
            return "HTMLOUT";
        }
    }

    /**
     * Sizes the buffer with available() and reads once; it returns null when the resource cannot
     * be read.
     */
    public String loadTemplate() {
        InputStream inputStream = null;
        try {
            inputStream = APP.getAppContext().getResources().openRawResource(R.raw.tagingview_ex);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            return new String(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public TaggingViewExtended(Context context, String bodyHtml, int viewmode, int fontSize, int fontType) {
        super(context);
        this.activity = (Activity) context;
        List<String> aHrefs = new ArrayList<>();
        Matcher tagMC = Pattern.compile("<a.*?href=\"(.*?)\".*?>.*?</a>").matcher(bodyHtml);
        while (tagMC.find()) {
            // collect in-page anchor links (href="#...") so they can be stripped
            Matcher hrefMC = Pattern.compile("<a.*?href=\" *?#(.*?)\".*?>.*?</a>").matcher(tagMC.group());
            if (hrefMC.find()) {
                aHrefs.add(hrefMC.group());
            }
        }
        // Each matched anchor is removed whole, link text included; for example, <a
        // href="#n1">[1]</a> disappears from every place it occurs.
        for (int i = 0; i < aHrefs.size(); i++) {
            bodyHtml = bodyHtml.replace(aHrefs.get(i), "");
        }
        this.viewMode = viewmode;
        this.htmlContent = loadTemplate();
        // The body goes into the template wherever ${BODYHTML} appears.
        this.htmlContent = this.htmlContent.replace("${BODYHTML}", bodyHtml);
        initSettings(context);
    }

    void initSettings(Context context) {
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setJavaScriptEnabled(true);
        setSaveEnabled(true);
        Util.fixWebView(this);
        addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
        // Colour 0 is fully transparent, so the view's parent shows through.
        setBackgroundColor(0);
        // Removes JavaScript interfaces that some Android versions register by default.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        getSettings().setSavePassword(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webview, String webviewurl) {
                super.onPageFinished(webview, webviewurl);
                // Calls the template's testResizeWindow once the page is ready so that the size
                // gets reported through HTMLOUT.
                loadUrl("javascript:testResizeWindow()");
                SensorsDataAutoTrackHelper.loadUrl2(TaggingViewExtended.this, "javascript:testResizeWindow()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, final String url) {
                if (TaggingViewExtended.this.urlClickListener != null) {
                    TaggingViewExtended.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TaggingViewExtended.this.urlClickListener.onUrlClick(url);
                        }
                    });
                }
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Consuming the long click blocks WebView's default long-press handling.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    public void loadContent() {
        String html = this.htmlContent;
        loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", "");
        SensorsDataAutoTrackHelper.loadDataWithBaseURL2(this, "file:///", html, "text/html", "UTF-8", "");
    }

    public void setUrlClickListener(OnUrlClickListener l) {
        this.urlClickListener = l;
    }

    public void setContentSizeListener(OnContentSizeListener l) {
        this.contentSizeListener = l;
    }

    /**
     * Every URL loaded through this view, including the javascript: calls, first has its host
     * replaced by DnsManager.
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(DnsManager.getInstance().replaceHostWithIp(url));
    }
}
