package com.torbedor.iReader.JNI.reflect

import com.torbedor.iReader.JNI.reflect.model.ReadPageNoDisturb
import com.torbedor.iReader.app.appScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The reading page's watch-video-for-no-ads task on the app's server: fetch the task, report a
 * watched ad.
 *
 * No endpoint for either is named anywhere in the app (URL.java and the other URL holders have
 * none for this task), so both calls fail: the failure callback runs with an
 * UnsupportedOperationException, and the entry stays hidden.
 */
internal class Model {

    fun fetchTask(
        bookId: String,
        failed: (Throwable?) -> Unit,
        success: (ReadPageNoDisturb.Data?) -> Unit
    ): Job {
        // The callback runs inside the launched coroutine, after fetchTask has returned.
        // Cancelling the returned Job before it runs means no callback at all.
        return appScope.launch {
            failed(UnsupportedOperationException("no endpoint for the reading page's no-ad task"))
        }
    }

    /**
     * The callbacks come in the other order than in fetchTask: success first, then failed.
     */
    fun reportOneAdPlayDone(
        adId: String,
        success: (ReadPageNoDisturb.Data?) -> Unit,
        failed: (Throwable?) -> Unit
    ): Job {
        return appScope.launch {
            failed(UnsupportedOperationException("no endpoint for the reading page's no-ad report"))
        }
    }
}
