/*
 * Turns activity lifecycle callbacks into page session records, keeping all state in static fields
 * shared by every instance. Creating an activity remembers its hash code. Resuming it opens a new
 * session whose lastPage is the page that was paused before it. Pausing clones the open session,
 * stamps it with the pause time and elapsed duration, and clears the open session. Stopping the
 * last started activity forgets the last page, so the next session starts with an empty lastPage.
 */
package apm.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import java.util.HashMap;
import java.util.HashSet;

import session.SessionBase;
import session.SessionRecord;

/**
 * 监听获取前台Activity
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of started activities, counted up on start and down on stop.
     */
    public static int activeCount;
    /**
     * Page name of the most recently paused session; it becomes lastPage of the next session and
     * is reset to null once no activity is left started.
     */
    public static String lastActivityName;
    public static long pauseTime;
    public static SessionRecord currentSession;
    public static SessionRecord pendingSession;
    /**
     * Hash codes of activities created but not yet resumed, used to tell a first resume from a
     * return to an activity.
     */
    public static final HashSet<Integer> resumedActivityHashes = new HashSet<>(8);

    static {
        new HashMap<>();
    }

    /**
     * When both fields are set, pendingSession is returned in preference to currentSession; null
     * when neither is set.
     */
    public static SessionRecord getSession() {
        SessionRecord session = null;
        if (currentSession != null) {
            session = currentSession;
        }
        if (pendingSession != null) {
            session = pendingSession;
        }
        return session;
    }

    public static SessionRecord createSession(String scene, String sceneInfo, long startTime, String beforeSession) {
        SessionRecord session = new SessionRecord();
        // The page is "scene:sceneInfo" when extra info is given, for example "Reader:ch3", and
        // just the scene otherwise.
        if (!TextUtils.isEmpty(sceneInfo)) {
            session.page = scene + ":" + sceneInfo;
        } else {
            session.page = scene;
        }
        session.setTimestamp(startTime);
        // An open record has duration -1; only the clone made on pause gets a measured duration.
        session.duration = -1L;
        session.lastPage = beforeSession == null ? "" : beforeSession;
        com.apm.applog.a_2.p0(session);
        return session;
    }

    public void startSession(String session, int hash) {
        currentSession = createSession(session, "", System.currentTimeMillis(), lastActivityName);
        // remove returns true only the first time after creation, so isBack is 0 for a fresh
        // activity and 1 for one coming back.
        currentSession.isBack = resumedActivityHashes.remove(hash) ? 0 : 1;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        resumedActivityHashes.add(activity.hashCode());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activeCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        long now = System.currentTimeMillis();
        SessionRecord session = createSession(activity.getClass().getName(), "", now, lastActivityName);
        session.isBack = (resumedActivityHashes.remove(activity.hashCode()) ? 0 : 1);
        currentSession = session;
        // Only top-level activities go on to look up the window's decor view.
        if (!activity.isChild()) {
            Window window = activity.getWindow();
            if (window != null && window.getDecorView() != null) {
                window.getDecorView().hashCode();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentSession != null) {
            lastActivityName = currentSession.page;
            pauseTime = System.currentTimeMillis();

            SessionBase session = currentSession;
            // The open record is cloned so the paused copy gets its own timestamp and duration.
            SessionRecord pauseSession = (SessionRecord) session.clone();
            long timeMillis = pauseTime;
            pauseSession.setTimestamp(timeMillis);

            // A zero or negative span, for example resumed and paused in the same millisecond or
            // after the clock went back, is recorded as 1000 ms instead.
            long duration = timeMillis - session.timestamp;
            if (duration <= 0) {
                duration = 1000L;
            }
            pauseSession.duration = duration;
            com.apm.applog.a_2.p0(pauseSession);
            currentSession = null;
            if (activity != null) {
                activity.isChild();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count goes down only while a last page name is set; at zero or below, the last page
        // and pause time are reset.
        if (lastActivityName != null && --activeCount <= 0) {
            lastActivityName = null;
            pauseTime = 0;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // ignore
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the hash of an activity that was created but never resumed, so no entry is left
        // behind.
        resumedActivityHashes.remove(activity.hashCode());
    }

}
