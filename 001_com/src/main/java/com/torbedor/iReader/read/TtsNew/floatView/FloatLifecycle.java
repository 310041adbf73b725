package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the app's activities for the float window: the floating view moves onto each activity
 * that comes to the front, and leaves an activity when it is destroyed.
 */
public class FloatLifecycle implements Application.ActivityLifecycleCallbacks {

    private IFloatingCallBack mCallBack;

    /**
     * Each call registers again, so binding twice makes every event reach the callback twice.
     */
    public FloatLifecycle bind(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
        return this;
    }

    /**
     * Events before a callback is set are dropped, not replayed.
     */
    public void listener(IFloatingCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Attaching on resume lets the view follow the activity in front; the same activity is
        // attached again on every resume.
        if (mCallBack != null) {
            mCallBack.onAttachToAct(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only destruction detaches; pause and stop leave the view attached.
        if (mCallBack != null) {
            mCallBack.onDetachFromAct(activity);
        }
    }
}
