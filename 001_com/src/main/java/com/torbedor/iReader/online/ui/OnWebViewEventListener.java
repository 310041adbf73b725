package com.torbedor.iReader.online.ui;

/**
 * What a CustomWebView reports: its CustomWebView.EVENT_* values, with the title (EVENT_TITLE) or
 * the progress in percent (EVENT_PROGRESS) as data.
 */
public interface OnWebViewEventListener {
    /**
     * Data is null for EVENT_CLOSE, and may be null for EVENT_ERROR.
     */
    void onWebViewEvent(CustomWebView view, int event, Object data);
}
