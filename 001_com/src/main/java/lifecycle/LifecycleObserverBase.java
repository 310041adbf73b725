/*
 * Abstract base that is both a TraceCallback and an ActivityLifeListener, supplying empty bodies
 * for every activity lifecycle callback and for fragment attach. Subclasses therefore override
 * only the events they care about and inherit the trace callback behaviour from TraceCallback.
 */
package lifecycle;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import observer.ActivityLifeListener;
import tracecallback.TraceCallback;

public abstract class LifecycleObserverBase extends TraceCallback implements ActivityLifeListener {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onFragmentAttached(Activity activity, Fragment fragment) {

    }
}
