package monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torbedor.iReader.app.IreaderApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activities alive in this process, newest last, kept through the application's lifecycle
 * callbacks from the first call of getInstance (activities created before that are not known).
 */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * volatile so the double-checked locking below never hands out a half-made instance.
     */
    private static volatile ActivityStack sInstance;

    /**
     * Weak references keep no destroyed activity alive. Collected entries are pruned in
     * onActivityDestroyed.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (sInstance == null) {
            synchronized (ActivityStack.class) {
                if (sInstance == null) {
                    ActivityStack stack = new ActivityStack();
                    // Without an application the stack is still kept but never registered, and it
                    // stays empty.
                    Application app = IreaderApplication.getInstance();
                    if (app != null) {
                        app.registerActivityLifecycleCallbacks(stack);
                    }
                    // Published after registration, so no thread gets an unregistered instance.
                    sInstance = stack;
                }
            }
        }
        return sInstance;
    }

    /**
     * The newest activity still alive, or null.
     */
    public synchronized Activity getTopActivity() {
        // Newest first, skipping collected entries. An activity that is finishing but not yet
        // destroyed can be returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Kept in order of creation. Resuming an older activity does not move it to the top.
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Backwards, so removing an entry does not shift those still to be visited. This also
        // drops collected entries.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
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
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
