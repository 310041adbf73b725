package com.ap.android.trunk.sdk.ad.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.APAdPlacement;
import com.ap.android.trunk.sdk.ad.api.AdError;
import com.ap.android.trunk.sdk.core.config.DynamicConfig;
import com.ap.android.trunk.sdk.core.report.AdEvent;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

/**
 * One platform ad for one placement. The wrapper builds it through {@link AdManager}, hands it
 * the placement, load config and listener in {@link #constructObject}, then calls
 * {@link #loadAd()}, {@link #showAd()} and {@link #destroy()}. Subclasses put the platform's work
 * in {@link #load()}, {@link #show()} and {@link #onDestroy()}; a load that throws ends in the
 * placement's request-fail report and the listener's load error.
 *
 * @param <L> the listener of the ad type
 */
@Keep
public abstract class Ad<L extends AdListener> {
    private static final String TAG = "Ad";

    private Context context;
    private Activity activity;
    private APAdPlacement adPlacement;
    private AdLoadConfig config;
    private L listener;
    private String platformName;
    private DynamicConfig dynamicConfig;
    private String deepLinkTips;

    /**
     * When the ad view started rendering; the render report measures from it.
     */
    protected long mRenderStartTime;

    private Application.ActivityLifecycleCallbacks backgroundTracker;

    public void constructObject(Context context, APAdPlacement adPlacement, AdLoadConfig config, L listener) {
        this.context = context;
        this.adPlacement = adPlacement;
        this.config = config;
        this.listener = listener;
        if (config != null && config.activity != null) {
            this.activity = config.activity;
        }
        if (listener != null) {
            listener.onConstructObjectCompleted(adPlacement);
        }
    }

    /**
     * Starts the platform's load. Any exception is the placement's request failure.
     */
    public void loadAd() {
        mRenderStartTime = System.currentTimeMillis();
        try {
            load();
        } catch (Throwable e) {
            LogUtils.w(TAG, "load exception!", e);
            callbackAdLoadFailed(String.valueOf(e.getMessage()));
        }
    }

    public void showAd() {
        try {
            show();
        } catch (Throwable e) {
            LogUtils.w(TAG, "show exception!", e);
            CoreUtils.handleExceptions(e);
        }
    }

    public void destroy() {
        unregisterAppInBackgroundTracker();
        try {
            onDestroy();
        } catch (Throwable e) {
            LogUtils.w(TAG, "destroy exception!", e);
        }
    }

    public void load() throws Exception {
    }

    public void show() throws Exception {
    }

    public void onDestroy() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
    }

    /**
     * The placement is marked failed before the listener hears of it.
     */
    protected void callbackAdLoadFailed(String errorMsg) {
        if (adPlacement != null) {
            adPlacement.reportRequestFail(errorMsg);
        }
        if (listener != null) {
            listener.onAdLoadError(adPlacement, errorMsg);
        }
    }

    public void callbackAdExposure(AdError error) {
        if (adPlacement != null) {
            adPlacement.impressionTime = System.currentTimeMillis();
            adPlacement.reportEventWithTime(error, since(adPlacement.displayTime), AdEvent.IMPRESSION);
            adPlacement.displayTime = System.currentTimeMillis();
        }
        if (listener != null) {
            listener.onAdExposure(adPlacement);
        }
    }

    public void callbackAdClose(AdError error) {
        unregisterAppInBackgroundTracker();
        report(error, AdEvent.CLOSE);
        if (listener != null) {
            listener.onAdClose();
        }
    }

    /**
     * While the ad shows, the app going to the background is reported as a disengage and told to
     * the listener; coming back is an engage. Registering twice keeps one tracker.
     */
    protected void registerAppInBackgroundTracker(final AdError error) {
        if (backgroundTracker != null || context == null
                || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        backgroundTracker = new Application.ActivityLifecycleCallbacks() {
            private final Set<Activity> started = new HashSet<>();
            private boolean inBackground;

            @Override
            public void onActivityStarted(Activity a) {
                started.add(a);
                if (inBackground) {
                    inBackground = false;
                    report(error, AdEvent.ENGAGE);
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
                started.remove(a);
                if (started.isEmpty() && !inBackground) {
                    inBackground = true;
                    report(error, AdEvent.DISENGAGE);
                    if (listener != null) {
                        listener.onApplicationWillEnterBackground(adPlacement);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        };
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(backgroundTracker);
    }

    protected void unregisterAppInBackgroundTracker() {
        if (backgroundTracker != null && context != null
                && context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(backgroundTracker);
        }
        backgroundTracker = null;
    }

    protected void reportAdRender(AdError error) {
        if (adPlacement != null) {
            adPlacement.reportEventWithTime(error, since(mRenderStartTime), AdEvent.RENDER);
        }
    }

    protected void reportAdSkip(AdError error) {
        report(error, AdEvent.SKIP);
    }

    protected void reportAdSkipPassive(AdError error) {
        report(error, AdEvent.SKIP_PASSIVE);
    }

    protected void reportAdVideoStart(AdError error) {
        report(error, AdEvent.VIDEO_START);
    }

    protected void reportAdVideoComplete(AdError error) {
        report(error, AdEvent.VIDEO_COMPLETE);
    }

    /**
     * The time the video has played in the foreground is the event's timespan.
     */
    protected void reportAdVideoPause(AdError error, double foregroundTime) {
        if (adPlacement != null) {
            adPlacement.reportEventWithTime(error, (long) foregroundTime, AdEvent.VIDEO_PAUSE);
        }
    }

    protected void reportAdVideoResume(AdError error, double foregroundTime) {
        if (adPlacement != null) {
            adPlacement.reportEventWithTime(error, (long) foregroundTime, AdEvent.VIDEO_RESUME);
        }
    }

    /**
     * Events after the exposure measure from it.
     */
    private void report(AdError error, AdEvent event) {
        if (adPlacement != null) {
            adPlacement.reportEventWithTime(error, since(adPlacement.impressionTime), event);
        }
    }

    private static long since(long time) {
        return time > 0 ? System.currentTimeMillis() - time : 0;
    }

    public L getListener() {
        return listener;
    }

    public APAdPlacement getAdPlacement() {
        return adPlacement;
    }

    public AdLoadConfig getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The placement id on the platform's side.
     */
    public String getPlacementId() {
        return adPlacement == null || adPlacement.info == null ? null : adPlacement.info.networkPlacementId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public DynamicConfig getDynamicConfig() {
        return dynamicConfig;
    }

    void setPlatform(String platformName, DynamicConfig dynamicConfig) {
        this.platformName = platformName;
        this.dynamicConfig = dynamicConfig;
    }

    public String getDeepLinkTips() {
        return deepLinkTips;
    }

    /**
     * Must be set before {@link #loadAd()} for the platform to see it.
     */
    public void setDeepLinkTips(String deepLinkTips) {
        this.deepLinkTips = deepLinkTips;
    }
}
