/*
 * Fetches an id once per provider and shares the result with every caller. fetchId waits, up to
 * getTimeoutMillis, on a single CompletableDeferred that the subclass completes in requestId.
 * initIdAsync guards creation with a double-checked mutex so concurrent callers share one
 * deferred. A completion handler copies the value into cachedId and logs the timing. After the
 * first non-null result, initialized is set and later calls read getCachedId() without suspending.
 */
package com.torbedor.app.did.provider

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.torbedor.app.did.AppDidLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 抽象的id提供者，主要负责初始化id的异步逻辑
 */
abstract class AbsIdProvider(override val key: String) : IdProvider {

    private val mutex = Mutex()
    /**
     * Holds the in-flight request. It is created under the mutex and stays set until a non-null
     * result arrives.
     */
    private var idDeferred: Deferred<String?>? = null
    /**
     * Written only by the completion handler, on normal completion, with whatever value completed
     * the deferred.
     */
    private var cachedId: String? = null
    private var initialized: Boolean = false

    /**
     * How long each getOrInit call waits; on timeout that call returns null.
     */
    open fun getTimeoutMillis(): Long = 30000L
    open fun getCachedId(): String? = cachedId
    abstract suspend fun requestId(context: Context, deferred: CompletableDeferred<String?>)

    override suspend fun fetchId(context: Context): String? = getOrInit(context)

    private suspend fun getOrInit(context: Context): String? =
        // 没有初始化过，则去初始化，超时默认是30s，一旦超时返回空
        // 一旦初始化成功，就把idDeferred置空，同时置initialized为true，之后都从getCachedId()上面拿值，保证休眠唤醒后可以先从内存的cached值上面取，再去磁盘取
        if (initialized) getCachedId() else withTimeoutOrNull(getTimeoutMillis()) {
            // A timeout cancels only this await, not the deferred, so the next call awaits the
            // same request. An empty string is non-null, so it also marks the provider
            // initialized.
            initIdAsync(context).await()?.also {
                // 初始化成功，置空idDeferred，并标记已初始化
                if (!initialized) {
                    idDeferred = null
                    initialized = true
                }
            }
        }

    private suspend fun initIdAsync(context: Context): Deferred<String?> {
        // 已经在初始化中，直接复用
        idDeferred?.let { return it }
        return mutex.withLock {
            // 再次判空，保证单例，多线程也只会实例化一次
            idDeferred?.let { return it }
            val deferred = CompletableDeferred<String?>()
            idDeferred = deferred
            val startTime = SystemClock.uptimeMillis()
            // The handler runs once. cause is null only on normal completion, which is when
            // getCompleted can be read.
            deferred.invokeOnCompletion { cause ->
                val time = SystemClock.uptimeMillis() - startTime
                when (cause) {
                    is CancellationException -> AppDidLogger.log(msg = "初始化id被取消，耗时：${time}ms", throwable = cause)
                    null -> {
                        cachedId = deferred.getCompleted()
                        AppDidLogger.log(msg = "初始化id成功，len=${cachedId?.length}，耗时：${time}ms")
                    }
                    else -> AppDidLogger.log(Log.ERROR, msg = "初始化id失败，耗时：${time}ms", throwable = cause)
                }
            }
            // Runs while the lock is held, so concurrent callers wait here and then take the reuse
            // path. It must eventually complete the deferred.
            requestId(context, deferred)
            deferred
        }
    }
}
