package com.evvolin.ssp.ad;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.evvolin.ssp.ad.internal.listener.BaseAdListener;

import java.util.HashMap;

/**
 * Base of the SDK's ad views. A view is set up from a bundle ({@link #init}), rendered from one
 * ({@link #renderView}), and reports to its inner listener. {@link #macroMap} holds the values
 * (size, position) that click and show reports fill into their links.
 */
public abstract class BaseAdView extends RelativeLayout {
    /** The ad this view shows, handed back in every listener call. */
    protected Object mAdSource;
    protected final HashMap<String, String> macroMap = new HashMap<>();

    protected String appName;
    protected String appVersion;
    protected String developer;
    protected String privacyUrl;
    protected String icp;
    protected String ageScope;
    protected long appSize;

    public BaseAdView(Context context) {
        super(context);
    }

    /** Builds the view's children for the template and size in {@code bundle}. */
    public void init(Bundle bundle) {
        applyBundle(getContext(), bundle == null ? new Bundle() : bundle);
    }

    public void setAdSource(Object adSource) {
        this.mAdSource = adSource;
    }

    protected abstract void applyBundle(Context context, Bundle bundle);

    public abstract BaseAdListener getInterface();

    public abstract void setInnerListener(BaseAdListener listener);

    /** Fills the view with the ad's content; false when it could not be shown. */
    public abstract boolean renderView(Bundle bundle);

    /** Keeps the facts of a download ad's app, which subclasses show in their compliance line. */
    public void setDownloadAppInfo(String appName, String version, String developer, String privacyUrl,
                                   String icp, String ageScope, long appSize) {
        this.appName = appName;
        this.appVersion = version;
        this.developer = developer;
        this.privacyUrl = privacyUrl;
        this.icp = icp;
        this.ageScope = ageScope;
        this.appSize = appSize;
    }
}
