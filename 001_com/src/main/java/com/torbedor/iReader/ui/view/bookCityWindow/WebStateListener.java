package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Page state of a window's web view: 2 the page sent a message (data is its text), 3 the page has
 * loaded, 4 loading failed.
 */
public interface WebStateListener {
    void onWebState(WindowWebView webView, int state, Object data);
}
