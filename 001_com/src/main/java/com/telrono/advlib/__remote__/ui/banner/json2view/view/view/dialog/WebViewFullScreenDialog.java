/*
 * Fills the dialog body with a web view container bound to the ad object, and loads the form URL
 * only when the dialog is shown. createBottomView runs inside the superclass constructor, before
 * formUrl is assigned, so the URL is read in show() rather than at build time.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.dialog;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.framework.Ch4omeFw.web.WebViewContainer;

public class WebViewFullScreenDialog extends FullScreenDialog {

    private String formUrl;
    /**
     * Has no initializer, so the value set during the superclass constructor is kept.
     */
    private WebViewContainer mWebViewContainer;

    public WebViewFullScreenDialog(@NonNull Context context,String title , AdsObject adsObject, String formUrl, boolean isFullScreen) {
        super(context,title,adsObject, isFullScreen);
        this.formUrl = formUrl;
    }

    @Override
    protected View createBottomView() {
        FrameLayout framelayout = new FrameLayout(getContext());
        framelayout.setBackgroundColor(Color.WHITE);
        mWebViewContainer = new WebViewContainer(getContext(),mAdsObject);
        // The web view height is the display height minus 60 pixels, e.g. 2400 becomes 2340.
        mWebViewContainer.initWebView(getContext().getResources().getDisplayMetrics().heightPixels - 60,null);
        mWebViewContainer.initSettings();
        mWebViewContainer.getWebView().bindAdsObject(mAdsObject);
        framelayout.addView(mWebViewContainer);
        framelayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return framelayout;
    }

    @Override
    public void show() {
        // If loading or showing throws, the trace is printed and the dialog simply doesn't appear.
        try {
            mWebViewContainer.getWebView().loadPage(formUrl);
            super.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
