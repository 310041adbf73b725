package com.torbedor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The modules' view of the app's screens: the one on top and whether the app is in front.
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final AppLifecycleManager INSTANCE = new AppLifecycleManager();

    /**
     * Weak, so the manager never keeps a finished screen alive.
     */
    private WeakReference<Activity> top = new WeakReference<>(null);
    /**
     * The number of started screens; above 0 means the app is in front.
     */
    private int started;
    private boolean registered;

    public static AppLifecycleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        // Registering twice would count every start twice.
        if (!registered && application != null) {
            registered = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public Activity getTopActivity() {
        return top.get();
    }

    public boolean isForeground() {
        return started > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The top screen is the last one created or resumed.
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at 0 when stops outnumber starts, as when init runs after a screen has already
        // started.
        started = Math.max(0, started - 1);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only clears when the destroyed screen is the one held as top.
        if (top.get() == activity) {
            top = new WeakReference<>(null);
        }
    }
}
