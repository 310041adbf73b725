/*
 * A WebView for book pages that renders pages from the local HTTP server in place and hands every
 * other link to the system through an ACTION_VIEW intent. Scroll position can be read as fractions
 * of the full scroll ranges and restored later with scrollToPercent. setPendingInitialScale picks
 * the zoom for the next local load only; after that, each local load carries over the current
 * zoom.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.net.httpserver.HttpServer;

import app.dns.DnsManager;

public class BookView_Web extends WebView {

    /**
     * Initial scale (percent) applied on the next load of a local page; a negative value keeps the current scale.
     */
    private int pendingInitialScale;

    public BookView_Web(Context context) {
        super(context);
        Util.disableAccessibility(context);
    }

    public BookView_Web(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.disableAccessibility(context);
    }

    public BookView_Web(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Util.disableAccessibility(context);
    }

    // 获得已经滚动的宽度所占全部滚动宽度的百分比
    public float getHorizontalScrollPercent() {
        // Divides scrollX by the full horizontal range. A range of 2000 with scrollX 500 gives
        // 0.25, and a zero scroll or empty range gives 0.
        int scrollHei = computeHorizontalScrollRange();
        int scrolledY = getScrollX();
        float tmp = 0f;
        if (scrollHei > 0 && scrolledY > 0) {
            tmp = (float) scrolledY / scrollHei;
        }
        return tmp;
    }

    // 获得已经滚动的高度所占全部滚动高度的百分比
    public float getVerticalScrollPercent() {
        int scrolledY = getScrollY();
        int scrollHei = computeVerticalScrollRange();
        float tmp = 0f;
        if (scrolledY > 0 && scrollHei > 0) {
            tmp = (float) scrolledY / scrollHei;
        }
        return tmp;
    }

    // 根据宽高等比例的百分比进行滚动
    public void scrollToPercent(float widthPer, float heightPer) {
        float width = widthPer;
        float height = heightPer;
        // This is the inverse of the two getters: the fractions are multiplied by the same full
        // ranges and truncated, so 0.25 of a 2000 range scrolls back to 500.
        int scrollW = computeHorizontalScrollRange();
        int scrollH = computeVerticalScrollRange();
        int mX = (int) (scrollW * width);
        int mY = (int) (scrollH * height);
        scrollTo(mX, mY);
        invalidate();
    }

    public void setPendingInitialScale(int scale) {
        pendingInitialScale = scale;
    }

    @Override
    public void loadUrl(String url) {
        HttpServer server = HttpServer.getInstance();
        // A null or empty URL, or the bare server address, is not loaded but shown as a centred
        // text page; String.format renders a null URL as null.
        if (url == null || url.length() < 1 || server.getHttpAddr().equalsIgnoreCase(url)) {
            loadDataWithBaseURL(null, "<html><body><table width='100%25' height='100%25' border=0><tr><td align=center valign=middle><b><br><br>"
                    + String.format("%s", url) + "</b></td></tr></table></body></html>", "text/html", "UTF-8", null);
            return;
        }
        // pages served by the local http server are loaded in place
        if (!url.toLowerCase().contains("b10/app") && url.toLowerCase().contains(server.getHttpAddr())) {
            if (pendingInitialScale >= 0) {
                setInitialScale(pendingInitialScale);
                pendingInitialScale = -1;
            } else {
                // Without a pending value, the current zoom is reapplied as a percent so the new
                // page keeps it; a scale of 1.5 becomes 150.
                setInitialScale((int) (getScale() * 100));
            }
            super.loadUrl(DnsManager.getInstance().replaceHostWithIp(url));
        } else {
            // other links are handed to the system
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Exception e) {
                // Failures, such as a URL that no app can open, are printed and ignored, so the
                // view stays on its current page.
                e.printStackTrace();
            }
        }
    }

    public void release() {}
}
