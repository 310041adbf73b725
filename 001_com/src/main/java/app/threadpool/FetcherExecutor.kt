/*
 * Lazily builds one shared pool of two fetcher threads with an effectively unbounded queue. The
 * first executor read creates it, and idle threads, core ones included, end after three seconds.
 */
package app.threadpool

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object FetcherExecutor {
    @JvmStatic
    var executor: ThreadPoolExecutor? = null
        private set
        get() {
            if (null == field) {
                val count = 2
                field = ThreadPoolExecutor(
                    count,
                    count,
                    3,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue(Int.MAX_VALUE),
                    NamedThreadFactory("fetcher")
                )
                field?.allowCoreThreadTimeOut(true)
            }
            return field
        }
}
