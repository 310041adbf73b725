package com.torbedor.analytics;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The analytics client. It keeps the login id, the super properties and the event timers, and
 * numbers each tracked event. This build has no collection server behind it, so an event is
 * counted and then dropped: nothing leaves the device.
 */
public class SensorsDataAPI {

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();
    private static final AtomicLong sIncrementId = new AtomicLong();
    /**
     * The field is volatile so that options set at start are seen by any thread.
     */
    private static volatile SAConfigOptions sConfigOptions;

    private final JSONObject mSuperProperties = new JSONObject();
    /**
     * A running timer holds its start time here, and a paused one holds its elapsed ms in
     * mPausedTimers. A name is in at most one of the two maps, and both maps are guarded by
     * mTimers' lock.
     */
    private final Map<String, Long> mTimers = new HashMap<>();
    private final Map<String, Long> mPausedTimers = new HashMap<>();
    private SensorsDataDynamicSuperProperties mDynamicSuperProperties;
    private String mLoginId;
    private boolean mTrackScreenOrientation;
    private boolean mTrackFragmentAppViewScreen;

    private SensorsDataAPI() {
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        sConfigOptions = options;
    }

    /**
     * The options given at start, or null before start.
     */
    public static SAConfigOptions getConfigOptions() {
        return sConfigOptions;
    }

    /**
     * The number of events tracked so far in this process.
     */
    public static long getIncrementId() {
        return sIncrementId.get();
    }

    public void login(String loginId) {
        mLoginId = loginId;
    }

    public String getLoginId() {
        return mLoginId;
    }

    public void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        // Keys are merged: a key given again replaces its value, and other keys stay. A value that
        // cannot be put is skipped.
        synchronized (mSuperProperties) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    mSuperProperties.put(key, properties.get(key));
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties properties) {
        mDynamicSuperProperties = properties;
    }

    public void enableTrackScreenOrientation(boolean enable) {
        mTrackScreenOrientation = enable;
    }

    public void trackFragmentAppViewScreen() {
        mTrackFragmentAppViewScreen = true;
    }

    public void track(String eventName, JSONObject properties) {
        if (eventName == null) {
            return;
        }
        // The event is only counted; its properties, the super properties and the login id are not
        // used. A null name is not counted.
        sIncrementId.incrementAndGet();
    }

    public void trackAppInstall(JSONObject properties) {
        track("AppInstall", properties);
    }

    public void profileSet(JSONObject properties) {
    }

    public void trackViewScreen(Object page) {
        if (page != null) {
            track("AppViewScreen", null);
        }
    }

    public void trackViewScreen(Activity activity) {
        // The cast picks the Object overload; without it this method would call itself.
        trackViewScreen((Object) activity);
    }

    /**
     * Starts a timer for eventName and returns the name the timer is kept under.
     */
    public String trackTimerStart(String eventName) {
        if (eventName == null) {
            return null;
        }
        synchronized (mTimers) {
            // Starting again drops a paused timer of the same name and times from now.
            mTimers.put(eventName, System.currentTimeMillis());
            mPausedTimers.remove(eventName);
        }
        return eventName;
    }

    public void trackTimerPause(String eventName) {
        synchronized (mTimers) {
            Long start = mTimers.remove(eventName);
            if (start != null) {
                // Only the elapsed ms are kept. For example, a start at 1000 and a pause at 4000
                // keep 3000.
                mPausedTimers.put(eventName, System.currentTimeMillis() - start);
            }
        }
    }

    public void trackTimerResume(String eventName) {
        synchronized (mTimers) {
            Long elapsed = mPausedTimers.remove(eventName);
            if (elapsed != null) {
                // This moves the start back by the paused time. For example, 3000 ms kept and a
                // resume at 10000 give a start of 7000, so the pause is not counted.
                mTimers.put(eventName, System.currentTimeMillis() - elapsed);
            }
        }
    }

    public void trackTimerEnd(String eventName, JSONObject properties) {
        synchronized (mTimers) {
            // The timer is dropped whether it is running or paused. The event is tracked even when
            // no timer was started.
            mTimers.remove(eventName);
            mPausedTimers.remove(eventName);
        }
        track(eventName, properties);
    }

    /**
     * Sends the queued events. There is no queue in this build, see the class comment.
     */
    public void flush() {
    }

    /**
     * Clears the timers kept for this session when the app exits.
     */
    public void onAppExitClearData() {
        synchronized (mTimers) {
            mTimers.clear();
            mPausedTimers.clear();
        }
    }
}
