/*
 * Supplies a device id from the anti-fraud SDK, falling back to a value persisted in
 * DeviceIdCache. requestId installs a DeferredIdCallback that wraps whatever callback the SDK
 * already had, starts SDK creation on an IO coroutine, then calls getDeviceId. The callback
 * completes the deferred at most once by clearing its reference, saves new non-null ids, and
 * forwards to the earlier callback. option must be set before requestId for the SDK to be created.
 */
package com.torbedor.app.did.provider

import android.content.Context
import device.cache.DeviceIdCache
import com.ishumei.smantifraud.SmAntiFraud
import com.torbedor.app.did.AppDidLogger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ShumeiIdProvider : AbsIdProvider("shumei_id") {
    /**
     * Read from storage once; ids saved later do not change this value.
     */
    private val cacheIdLazy: Lazy<String?> = lazy {
        DeviceIdCache
            .getCached("eva_key_shumei_id")
    }
    private val cacheId: String?
        get() = cacheIdLazy.value
    /**
     * The parent's id, when present, takes precedence over the persisted one.
     */
    override fun getCachedId(): String? = super.getCachedId() ?: cacheId


    override suspend fun requestId(context: Context, deferred: CompletableDeferred<String?>) {
        // Registered before creation so the SDK's result reaches this deferred.
        SmAntiFraud.registerServerIdCallback(DeferredIdCallback(deferred, SmAntiFraud.getServerIdCallback()))
        GlobalScope.launch(Dispatchers.IO) {

            initId(context)
        }
        SmAntiFraud.getDeviceId()
    }

    // Completes the pending deferred once and forwards the result to the previously registered callback.
    class DeferredIdCallback(
        var deferred: CompletableDeferred<String?>?,
        val callback: SmAntiFraud.IServerSmidCallback?
    ) : SmAntiFraud.IServerSmidCallback {
        override fun onError(errCode: Int) {
            AppDidLogger.log(msg = "【数美】请求数美id失败，errCode：$errCode")

            // The cached id may be null, so the deferred can complete with null.
            deferred?.complete(cacheId)
            deferred = null

            callback?.onError(errCode)
        }

        override fun onSuccess(boxId: String?) {
            // An id equal to the cached one neither completes the deferred nor rewrites the cache.
            if (boxId != cacheId) {
                AppDidLogger.log(msg = "【数美】回调请求id")

                deferred?.complete(boxId)
                deferred = null

                if (boxId != null) DeviceIdCache.saveCached("eva_key_shumei_id", boxId)
            } else {
                AppDidLogger.log(msg = "【数美】回调缓存id")
            }

            callback?.onSuccess(null)
        }

    }

    /* ------------------- 业务实现 ------------------- */
    lateinit var option: SmAntiFraud.SmOption

    /**
     * Starts the SDK with the option set by the app; without one the pending request is answered
     * with the cached id through the callback's error path.
     */
    private fun initId(context: Context) {
        if (::option.isInitialized) {
            SmAntiFraud.create(context.applicationContext ?: context, option)
        } else {
            AppDidLogger.log(msg = "【数美】未设置 SmOption，无法初始化")
            SmAntiFraud.getServerIdCallback()?.onError(SmAntiFraud.ERROR_NO_ID)
        }
    }

}
