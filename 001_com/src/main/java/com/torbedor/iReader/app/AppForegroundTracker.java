package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the app was launched in this process and whether it is in front; listeners are told
 * when it comes to the front or goes to the back.
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /** A screen of the app was created in this process. */
    public static volatile boolean appLaunched;
    /** The app's screens were started at least once (the launch went past the first screen). */
    public static volatile boolean isAppStarted;
    /** The tag of the page in front, as pages set it. */
    public static volatile String currentTag = "";

    private static volatile AppForegroundTracker instance;

    private final List<AppForegroundListener> foregroundListeners = new CopyOnWriteArrayList<>();
    private final List<ApplicationLifeCallback> lifeCallbacks = new CopyOnWriteArrayList<>();
    private int started;

    public static AppForegroundTracker getInstance() {
        if (instance == null) {
            synchronized (AppForegroundTracker.class) {
                if (instance == null) {
                    instance = new AppForegroundTracker();
                    IreaderApplication app = IreaderApplication.getInstance();
                    if (app != null) {
                        app.registerActivityLifecycleCallbacks(instance);
                    }
                }
            }
        }
        return instance;
    }

    public void addForegroundListener(AppForegroundListener listener) {
        if (listener != null && !foregroundListeners.contains(listener)) {
            foregroundListeners.add(listener);
        }
    }

    public void removeForegroundListener(AppForegroundListener listener) {
        foregroundListeners.remove(listener);
    }

    public void registerLifeCallback(ApplicationLifeCallback callback) {
        if (callback != null && !lifeCallbacks.contains(callback)) {
            lifeCallbacks.add(callback);
        }
    }

    public void unregisterLifeCallback(ApplicationLifeCallback callback) {
        lifeCallbacks.remove(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        appLaunched = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        isAppStarted = true;
        if (started++ == 0) {
            for (AppForegroundListener l : foregroundListeners) {
                l.onApplicationForground();
            }
            for (ApplicationLifeCallback c : lifeCallbacks) {
                c.onApplicationForground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            for (AppForegroundListener l : foregroundListeners) {
                l.onApplicationBackgroud();
            }
            for (ApplicationLifeCallback c : lifeCallbacks) {
                c.onApplicationBackgroud();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
