package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's screens: whether one is in front (APP.sIsFontground), and when the app was
 * last resumed, paused, stopped and left (the IreaderApplication time fields).
 */
public class AppHelper implements Application.ActivityLifecycleCallbacks {

    private int started;

    public AppHelper(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        IreaderApplication.resumeTime = System.currentTimeMillis();
        // Set on every resume, but cleared only when the last started screen stops, never on
        // pause.
        APP.sIsFontground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        IreaderApplication.pauseTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at 0 so that the stop of a screen started before registration cannot make the
        // count negative.
        started = Math.max(0, started - 1);
        if (started == 0) {
            IreaderApplication.stopTime = System.currentTimeMillis();
            APP.sIsFontground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // destroyTime is set only for the screen that APP holds as current, not for every screen.
        if (activity == APP.getCurrActivity()) {
            IreaderApplication.destroyTime = System.currentTimeMillis();
        }
    }
}
