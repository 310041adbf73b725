package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.ProgressWebView;

/**
 * The web views of the online cover page (main and back page): a ProgressWebView that takes
 * part in nested scrolling, so an outer coordinator or refresh layout scrolls with it.
 */
public class NestedScrollWebView extends ProgressWebView {

    public NestedScrollWebView(Context context) {
        super(context);
        // No constructor calls another, so each turns nested scrolling on itself; a new
        // constructor needs this line too.
        setNestedScrollingEnabled(true);
    }

    /** @param needHook the start page's JS-bridge decision, passed on to the inner web view */
    public NestedScrollWebView(Context context, boolean needHook) {
        super(context, needHook);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    public CustomWebView getCustomWebView() {
        // The same inner view as getWebView(). The setters below act on it, not on this wrapper.
        return getWebView();
    }

    /** The page's native ad hooks (the ad areas it asks for) go to the inner web view. */
    public void setNativeAdInterface(CustomWebView.IH5NativeAdInterface nativeAdInterface) {
        getWebView().setNativeAdInterface(nativeAdInterface);
    }

    /** The inner web view takes touches (true) or only shows its page (false). */
    public void setWebEnabled(boolean enabled) {
        getWebView().setEnabled(enabled);
    }
}
