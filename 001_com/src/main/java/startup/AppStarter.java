package startup;

import android.app.Application;
import android.os.SystemClock;

import com.torbedor.iReader.tools.LOG;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Milestones of the app's start: init() marks the moment the Application's start-up work has
 * been handed to the task scheduler, track() adds named milestones; each is kept with the time
 * since init (ms, elapsed realtime) and logged under "AppStarter".
 */
public class AppStarter {

    private static final String TAG = "AppStarter";
    private static final Map<String, String> milestones = new LinkedHashMap<String, String>();
    private static long initElapsed;

    public static synchronized void track(String key, String value) {
        long since = initElapsed == 0 ? 0 : SystemClock.elapsedRealtime() - initElapsed;
        milestones.put(key, value + " @" + since + "ms");
        LOG.D(TAG, key + "=" + value + " after " + since + "ms");
    }

    public static synchronized void init(Application application) {
        initElapsed = SystemClock.elapsedRealtime();
        milestones.clear();
        track("init", application == null ? "" : application.getPackageName());
    }

    /** The milestones so far, in order. */
    public static synchronized Map<String, String> getMilestones() {
        return new LinkedHashMap<String, String>(milestones);
    }
}
