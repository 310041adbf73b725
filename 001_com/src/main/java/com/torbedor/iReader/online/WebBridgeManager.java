package com.torbedor.iReader.online;

import com.torbedor.iReader.online.ui.CustomWebView;

/**
 * The web tab's say over leaving it: while the page asks to intercept (setIntercepting), a tap on
 * another main tab is not carried out but handed to the page as an event, e.g. "switchTab", which
 * the page receives as a DOM event of that name on window.
 */
public class WebBridgeManager {

    private static final WebBridgeManager INSTANCE = new WebBridgeManager();

    /**
     * Volatile so a change made on one thread is seen by the tab code on another.
     */
    private volatile boolean intercepting;

    public static WebBridgeManager getInstance() {
        return INSTANCE;
    }

    public void setIntercepting(boolean intercepting) {
        this.intercepting = intercepting;
    }

    public boolean isIntercepting() {
        return intercepting;
    }

    public void dispatchEvent(CustomWebView webView, String event) {
        // A null view or event does nothing.
        if (webView == null || event == null) {
            return;
        }
        // Single quotes are escaped because the name sits inside a single-quoted JS string, e.g.
        // a'b becomes 'a\'b'. loadUrl must be called on the view's thread.
        webView.loadUrl("javascript:window.dispatchEvent(new Event('" + event.replace("'", "\\'") + "'))");
    }
}
