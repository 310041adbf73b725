/*
 * Implements the ANR signal callback by passing log lines on to the given listener and by
 * reporting whether the current process is flagged as not responding. isAnr asks the
 * ActivityManager for the processes in an error state. It returns true only for an entry with this
 * process's pid and the not-responding condition, and any exception yields false.
 */
package anr

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

import androidx.annotation.RequiresApi

import com.zy.np.AnrSignalCallback

class AnrChecker(private val listener: AnrLogListener?) : AnrSignalCallback {
    override fun onLogWithLevel(context: Context, level: Int, logcat: String) {
        // The listener is force-unwrapped, so an AnrChecker built with null throws on every log
        // callback, as it also does in onLogcat.
        listener!!.onLogLevel(context, level, logcat)
    }

    override fun onLogcat(context: Context, logcat: String) {
        listener!!.onLog(context, logcat)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun isAnr(application: Application?): Boolean {
        try {
            // If application or its base context is null, this cast throws; the exception is
            // caught below and isAnr returns false.
            val am = application?.baseContext?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processErrorStateInfoList: List<ActivityManager.ProcessErrorStateInfo>? =
                am.processesInErrorState
            val currentPid = Process.myPid()
            "processesInErrorStates " + processErrorStateInfoList
            "currentPid $currentPid"
            if (processErrorStateInfoList != null) {
                for (processErrorStateInfo in processErrorStateInfoList) {
                    "pid is " + processErrorStateInfo.pid + " ========" + processErrorStateInfo.condition
                    // 2 is ProcessErrorStateInfo.NOT_RESPONDING
                    if (processErrorStateInfo.pid == currentPid && processErrorStateInfo.condition == 2) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
    companion object {
        const val SIGNAL_TAG = "hycoon_signal"
     }


}
