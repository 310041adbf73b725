/*
 * Keeps a foreground flag up to date from activity lifecycle callbacks and runs PlaySessionTask on
 * a repeating timer. The callbacks only change state once they are registered with an Application.
 * resetSessionTimer runs under the object's lock and replaces any running timer, so overlapping
 * calls leave a single schedule.
 */
package app.convert.playsession

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.bytedance.ads.convert.BDConvert
import java.util.Timer

//跟踪前后台状态，并按分钟定时执行播放会话任务
object PlaySessionTracker {
    var sessionCounter = 1
    var sessionTimer: Timer? = null
    /**
     * Starts true, so nothing counts as foreground until the first resume.
     */
    var paused = true
    val lifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            paused = false
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
            paused = true
        }
    }

    @Synchronized
    fun resetSessionTimer(delayMilliSec: Long) {
        // A cancelled Timer cannot be scheduled again, so a fresh one is created below.
        sessionTimer?.cancel()
        // "Convert:PlaySession": cancelPlaySessionEvent; only the log flag is read
        if (BDConvert.config.enableLog) {
        }
        sessionTimer = Timer()
        val task = PlaySessionTask()
        // The first run comes after delayMilliSec, then every 60,000 ms; for example, a delay of
        // 5000 fires at 5 s, 65 s and 125 s.
        sessionTimer?.schedule(task, delayMilliSec, 60 * 1000L)
        // "Convert:PlaySession": startPlaySessionEvent; only the log flag is read
        if (BDConvert.config.enableLog) {
        }
    }


}
