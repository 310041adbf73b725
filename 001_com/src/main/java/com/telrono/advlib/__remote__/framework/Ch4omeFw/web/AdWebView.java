package com.telrono.advlib.__remote__.framework.Ch4omeFw.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;

/**
 * The web view of an ad's landing page; it knows the ad whose page it shows.
 */
public class AdWebView extends WebView {
    /**
     * Null until bindAdsObject, so getAdsObject can return null.
     */
    private AdsObject adsObject;

    public AdWebView(Context context) {
        super(context);
    }

    public void bindAdsObject(AdsObject adsObject) {
        this.adsObject = adsObject;
    }

    public AdsObject getAdsObject() {
        return adsObject;
    }

    /** Loads the page; an empty url loads nothing. */
    public void loadPage(String url) {
        // A null or empty url leaves the current page as it is.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }
}
