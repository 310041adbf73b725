/*
 * Opens an in-app WebViewActivity either for a plain URL or for an ad's landing page. Both public
 * entry points check their input, log, and pass the work to startWebViewActivity. They return true
 * once the launch call has returned, and false on bad input or on any exception. The ad object and
 * the download listener are not put in the intent: they are stored in caches under caller-supplied
 * keys, and only the keys travel as extras. Every method first offers the call to PatchProxy and
 * returns the redirected result when it reports isSupported.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.util.OneTrackLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.base.BaseMimoDownloadListener;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

/**
 * 打开WebViewActivity加载链接或广告落地页
 */
public final class AdActivityLauncher {

    /**
     * Tag used by every log call in this class.
     */
    private static final String logTag = StringDecoder.decode(new byte[]{}, "");

    /**
     * Redirection hook passed to every PatchProxy.proxy call in this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static boolean openUrl(Context context, String url) {
        PatchProxyResult _result = PatchProxy.proxy(new Object[]{context, url}, null, changeQuickRedirect, true, 2765, new Class[]{Context.class, String.class}, Boolean.TYPE);
        if (_result.isSupported) {
            return ((Boolean) _result.result).booleanValue();
        }
        try {
            // A null context or a null or empty URL is rejected without logging or launching
            // anything.
            if (context == null || TextUtils.isEmpty(url)) {
                return false;
            }
            OneTrackLogger.info(logTag, StringDecoder.decode(new byte[]{}, ""));
            startWebViewActivity(context, url, null, null, null, null);
            return true;
        } catch (Exception ex) {
            OneTrackLogger.error(logTag, StringDecoder.decode(new byte[]{}, ""), ex);
            return false;
        }
    }

    public static boolean openLandingPage(Context context, String adKey, BaseAdInfo adInfo, String clickListenerKey,
                                   BaseMimoDownloadListener downloadListener) {
        PatchProxyResult _result = PatchProxy.proxy(new Object[]{context, adKey, adInfo, clickListenerKey, downloadListener}, null, changeQuickRedirect, true, 2766, new Class[]{Context.class, String.class, BaseAdInfo.class, String.class, BaseMimoDownloadListener.class}, Boolean.TYPE);
        if (_result.isSupported) {
            return ((Boolean) _result.result).booleanValue();
        }
        try {
            // Only the landing-page URL is checked here, and url is passed on as null, so the
            // intent gets no URL extra. If adKey is empty the ad is not cached and no key extra is
            // added, yet true is still returned.
            if (context == null || adInfo == null || TextUtils.isEmpty(adInfo.getLandingPageUrl())) {
                return false;
            }
            OneTrackLogger.info(logTag, StringDecoder.decode(new byte[]{}, ""));
            startWebViewActivity(context, null, adKey, adInfo, clickListenerKey, downloadListener);
            return true;
        } catch (Exception ex) {
            OneTrackLogger.error(logTag, StringDecoder.decode(new byte[]{}, ""), ex);
            return false;
        }
    }

    private static void startWebViewActivity(Context context, String url, String adKey, BaseAdInfo adInfo,
                                      String clickListenerKey, BaseMimoDownloadListener downloadListener) {
        // Returns quietly on a null context, which both public callers have already ruled out.
        if (PatchProxy.proxy(new Object[]{context, url, adKey, adInfo, clickListenerKey, downloadListener}, null, changeQuickRedirect, true, 2767, new Class[]{Context.class, String.class, String.class, BaseAdInfo.class, String.class, BaseMimoDownloadListener.class}, Void.TYPE).isSupported || context == null) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        // Each extra is added only when its value is usable, so the activity may receive a URL, an
        // ad key, a listener key, or any mix of these.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra(StringDecoder.decode(new byte[]{}, ""), url);
        }
        // Only the key string goes into the intent, so the ad itself is stored in AdInfoCache
        // under adKey. Both the key and the ad must be present, or neither is stored.
        if (!TextUtils.isEmpty(adKey) && adInfo != null) {
            AdInfoCache.put(adKey, adInfo);
            intent.putExtra(StringDecoder.decode(new byte[]{}, ""), adKey);
        }
        // The download listener is handled the same way: it is cached under clickListenerKey and
        // only that key is passed on.
        if (!TextUtils.isEmpty(clickListenerKey) && downloadListener != null) {
            DownloadListenerCache.getInstance().put(clickListenerKey, downloadListener);
            intent.putExtra(StringDecoder.decode(new byte[]{}, ""), clickListenerKey);
        }
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        // Starting an activity from a non-Activity context, such as an application or service
        // context, requires FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
