/*
 * Defines the contract an ad object implements on top of the telrono ad library: load it, attach
 * or build views for banner, splash, twist and video formats, show reward videos, bind click
 * events, report state, and recycle it when done. The methods take the library's own listener
 * types, so its callbacks reach callers directly.
 */
package com.dorvadex.ddRead.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telrono.advlib.core.AdRequestParam;
import com.telrono.advlib.core.ICliBundle;
import com.telrono.advlib.core.IMultiAdObject;

import java.util.List;

public interface AdProvider {
    /**
     * Constant values that implementations may return from getSourceName and getAdType.
     */
    String SOURCE_GUANGHUI = "GUANGHUI";
    String MODE_CPC = "CPC";

    void attachContainer(ViewGroup viewGroup);

    boolean isSameAd(Object other);

    void loadAd();

    ViewGroup createBannerView(ViewGroup parent, IMultiAdObject.ADEventListener adEventListener);

    String getSourceName();

    String getAdType();

    ICliBundle getBundle();

    List<ICliBundle> getBundles();

    void showSplashView(ViewGroup viewGroup, IMultiAdObject.SplashEventListener splashEventListener);

    View getTwistView(Context context);

    View getVideoView(Context context);

    void showRewardVideo(Activity activity, AdRequestParam.ADRewardVideoListener adRewardVideoListener);

    void bindEvent(ViewGroup viewGroup, List<View> list, IMultiAdObject.ADEventListener adEventListener);

    void setADStateListener(IMultiAdObject.ADStateListener aDStateListener);

    void recycle();

    /**
     * Splash listener with an extra onTimeout callback beyond the library's splash events.
     */
    interface SplashCallback extends IMultiAdObject.SplashEventListener {
        void onTimeout();
    }


    /**
     * Generic callback that takes an event name plus any number of arguments.
     */
    interface EventCallback {
        void onEvent(String event, Object... args);
    }
}
