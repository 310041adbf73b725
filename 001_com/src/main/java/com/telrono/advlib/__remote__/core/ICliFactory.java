/*
 * Sets up the SDK. The constructors copy an optional bootstrap version and client configuration
 * into static state in LibInit and AdConfigState, decide whether base URLs may use IPv6, and start
 * a CoreDispatcher with the application context and config. Later client calls (messages, app list
 * updates, termination) are passed on to CoreDispatcher, ReportManager, RuntimeReleaser and
 * BannerRenderManager. The URL constants choose http or https once, from AdConfigState.useHttp,
 * when the class is initialised. A single static instance is kept, and each constructor replaces
 * it.
 */
package com.telrono.advlib.__remote__.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.dorvadex.ddRead.network.Ipv6Support;
import com.telrono.advlib.__remote__.__bootstrap__.LibInit;
import com.telrono.advlib.__remote__.core.common.util.EmptyUtils;
import com.telrono.advlib.__remote__.core.state.AdConfigState;
import com.telrono.advlib.__remote__.ui.banner.render.manager.BannerRenderManager;
import com.telrono.advlib.__remote__.ui.incite.ReportManager;
import com.telrono.advlib.__remote__.utils.Logger;
import com.telrono.advlib.core.IMultiAdRequest;
import com.telrono.advlib.core.IURLAdapter;
import com.telrono.advlib.core.QMConfig;
import com.telrono.advlib.core._factory;

import java.util.List;
import java.util.Map;

import sdk.runtime.core.lifecycle.release.impl.RuntimeReleaser;

@SuppressWarnings("unused")
public class ICliFactory extends Thread implements _factory {

    /**
     * Always set from getApplicationContext in the constructor, so it does not hold on to a passed
     * Activity.
     */
    private Context mContext;
    /**
     * Set only when the adapter is a QMConfig. Otherwise it stays null and is still passed to
     * CoreDispatcher and ReportManager as null.
     */
    private QMConfig mQmConfig;
    public static final String HTTP = "http://";
    public final static String HTTPS = "https://";

    /**
     * Content type codes, from 0 for unknown through 4 for video.
     */
    public static final int CONTENT_UNKNOWN = 0;
    public static final int CONTENT_IMAGE_AND_TEXT = 1;
    public static final int CONTENT_PURE_IMAGE = 2;
    public static final int CONTENT_IMAGE_GROUP = 3;
    public static final int CONTENT_VIDEO = 4;

    public final static int AD_TYPE_NATIVE = 1;
    public final static int AD_TYPE_BANNER = 2;

    public static final int MATERIAL_DYNAMIC = 0;
    public static final int MATERIAL_NATIVE = 1;
    public static final int MATERIAL_BOTTOMING = 2;

    public static final String client_version = "1.6.0";

    public static final String urlReceiveHost = "rcv.adserver.example";
    /**
     * These static finals are computed when the class is initialised, so changing
     * AdConfigState.useHttp afterwards does not change them.
     */
    public static final String urlReceiveHttps = (AdConfigState.useHttp ? HTTP : HTTPS) + urlReceiveHost;
    public static final String urlLogRcvHttps = (AdConfigState.useHttp ? HTTP : HTTPS) + "logrcv.adserver.example";
    public static final String urlBugManReport = "https://tracelog-debug.adserver.example";
    public static final String urlAgeDivineReport = "https://predict-log.adserver.example/sdk";
    public static final String urlReport = urlLogRcvHttps + "/trace";
    public static final String urlReportBidsdk = urlLogRcvHttps + "/bidsdk";
    public static final String URL_REPORT_CONV = urlReceiveHttps + "/conv";
    /**
     * With useHttp true this is an http URL with a "/trace" path. With useHttp false it is https
     * with no path.
     */
    public static final String urlBugManReportHttps =
            (AdConfigState.useHttp ? "http://" : "https://") + "tracelog-debug.adserver.example" + (AdConfigState.useHttp ? "/trace" : "");

    public static String model = null;
    public static boolean isMainProcess = true;

    /**
     * base url use ipv6.
     */
    public static boolean is_urlV6Supported = false;
    /**
     * The most recently built factory. obtainInstance builds one only while this is null, but a
     * direct constructor call also replaces it.
     */
    private static ICliFactory instance = null;

    @Deprecated
    public static ICliFactory obtainInstance(@NonNull final Context ctx) {
        return obtainInstance(ctx, null);
    }

    public static ICliFactory obtainInstance(@NonNull final Context context, String aisdk_bootstrap_version) {
        // A factory is built only on the first call. Later calls return the stored one and ignore
        // their arguments, including a different bootstrap version.
        if (instance == null) instance = new ICliFactory(context.getApplicationContext(), aisdk_bootstrap_version);
        return instance;
    }

    @Deprecated
    public ICliFactory(final Context ctx) {
        this(ctx, null);
    }

    public ICliFactory(final Context ctx, String aisdk_bootstrap_version) {
        this(ctx, null, aisdk_bootstrap_version);
    }

    public ICliFactory(Activity activity) {
        this(activity, null);
    }

    public ICliFactory(Activity activity, String aisdk_bootstrap_version) {
        this(activity, null, aisdk_bootstrap_version);
    }

    /**
     * The public overloads take (version, adapter) and pass them on in the opposite order,
     * (adapter, version).
     */
    public ICliFactory(Activity activity, String aisdk_bootstrap_version, IURLAdapter adapter) {
        this(activity, adapter, aisdk_bootstrap_version);
    }

    public ICliFactory(final Context ctx, String aisdk_bootstrap_version, IURLAdapter adapter) {
        this(ctx, adapter, aisdk_bootstrap_version);
    }

    /**
     * The adapter is typed Object so that any adapter can be passed. initConfig reads it only when
     * it is a QMConfig.
     */
    public ICliFactory(final Context ctx, @Nullable Object iurlAdapter, String aisdk_bootstrap_version) {
        mContext = ctx.getApplicationContext();
        // A null or empty version keeps the value LibInit already holds.
        if (!TextUtils.isEmpty(aisdk_bootstrap_version)) LibInit.aisdk_bootstrap_version = aisdk_bootstrap_version;

        // Any throwable from config reading or the IPv6 checks is printed and swallowed, so the
        // dispatcher still starts, and is_urlV6Supported keeps its previous value.
        try {
            initConfig(iurlAdapter);
            // both checks always run
            boolean packageEnabled = Ipv6Support.isEnabled(ctx, ctx.getPackageName());
            boolean ipv6Available = Ipv6Support.isAvailable();
            // Both must be true. For example, an enabled package on a network without IPv6 gives
            // false.
            is_urlV6Supported = packageEnabled && ipv6Available;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs even if config setup failed, in which case mQmConfig can be null.
        new CoreDispatcher().start(mContext, mQmConfig);
        instance = this;
    }

    private void initConfig(Object sIURLAdapter) {
        try {
            // A null adapter, or one that is not a QMConfig, leaves AdConfigState unchanged.
            if (sIURLAdapter instanceof QMConfig) {
                mQmConfig = (QMConfig) sIURLAdapter;
                AdConfigState.androidId = mQmConfig.getAndroidId();
                // Keys missing from the map fall back to the defaults given here: false for
                // is_control and an empty string for the others.
                Map map = mQmConfig.getMap();
                if (map != null) {
                    AdConfigState.isControl = EmptyUtils.getValue(map, "is_control", false);
                    AdConfigState.imei = EmptyUtils.getValue(map, "imei", "");
                    AdConfigState.mac = EmptyUtils.getValue(map, "mac_address", "");
                    AdConfigState.imsi = EmptyUtils.getValue(map, "imsi", "");
                }
            }
        } catch (Throwable e) {
            // The Settings fallback runs only when reading the QMConfig threw. A null or
            // non-QMConfig adapter never reaches this line.
            if (TextUtils.isEmpty(AdConfigState.androidId)) getAndroidId();
        }
    }

    /**
     * Reads ANDROID_ID from Settings.Secure only when no ID is stored yet. Any failure is ignored
     * and the ID stays empty.
     */
    private void getAndroidId() {
        try {
            if (TextUtils.isEmpty(AdConfigState.androidId)) {
                if (mContext != null)
                    AdConfigState.androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Throwable e) {
        }
    }


    @Override
    public void terminate() {
        // Releases runtime resources first, then destroys the banner renderers.
        RuntimeReleaser.release();
        BannerRenderManager.destroy();
    }

    @Override
    public void appListFromClientNotice() {
        Logger.info("客户端调用了appListFromClientNotice");
        // Marks that the client supplies the app list, then refreshes ReportManager from the
        // current config, which may be null.
        CoreDispatcher.appListFromClient = true;
        ReportManager.updateFromClientConfig(mQmConfig);
    }

    @Override
    public void notifyMsg(int what, Bundle bundle) {
        CoreDispatcher.dispatchMessage(what, bundle);
    }

    @Override
    public void setAppList(List<PackageInfo> packageInfoList) {
        CoreDispatcher.updateAppList(mContext, packageInfoList);
    }


    @Override
    public void run() {
        Logger.debug("ICliFactory", "Factory ended");
    }

    @Override
    public void useDebugServer(boolean useDebugServer) {
        // The boolean argument is ignored, and the call goes on with debug type 0.
        useDebugServer(0);
    }

    @Override
    public void whenPermDialogReturns(int autoAll, String[] permissions, int[] grantResults) {

    }

    @Override
    public void useDebugServer(int debugType) {

    }

    @Override
    public void setImageAutoDownload(boolean imageAutoDownload) {

    }

    @Override
    public IMultiAdRequest createNativeMultiAdRequest() {
        // Returns a new request on each call, with no state shared between requests.
        return new MultiAdRequest();
    }
}
