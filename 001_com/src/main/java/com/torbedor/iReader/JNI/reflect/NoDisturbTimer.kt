package com.torbedor.iReader.JNI.reflect

import com.torbedor.iReader.app.appScope
import com.torbedor.iReader.module.idriver.ad.AdUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Counts the no-ad time down and reloads the page where the entry changes: when the time left
 * reaches [BottomBarCenterNoDisturbInfo.noDisturbDoneTipLimit] (the entry shows the expiring
 * text) and when it runs out. It ends then, or on [lockStop].
 */
internal class NoDisturbTimer {

    private val lock = Any()
    private var job: Job? = null

    /** Starts the count unless it runs already or no no-ad time is left. */
    fun lockAutoStart() {
        synchronized(lock) {
            // Both the check and the launch happen under the lock, so two calls never start two
            // counts.
            if (job?.isActive == true || AdUtil.lastNoAdTime() <= 0) {
                return
            }
            job = appScope.launch { countDown() }
        }
    }

    fun lockStop() {
        synchronized(lock) {
            // Cancelling stops the count in its current delay, before the next reload.
            job?.cancel()
            job = null
        }
    }

    private suspend fun countDown() {
        val limit = BottomBarCenterNoDisturbInfo.noDisturbDoneTipLimit
        while (true) {
            val left = AdUtil.lastNoAdTime()
            if (left <= 0) {
                return
            }
            // It waits until the limit is reached, then until the end. With 600000 left and a
            // limit of 60000, it waits 540000 and reloads, then waits 60000 and reloads again. The
            // next check finds nothing left and ends.
            delay(if (left > limit) left - limit else left)
            BottomBarCenterNoDisturbInfo.mainThreadReloadPage()
        }
    }
}
