/*
 * Gets the device id from a server. requestId fetches the ids of all registered sub-providers in
 * parallel and drops blank ones. It merges them into device and time-zone parameters and posts the
 * map to the address from DidSettings. The returned id completes the deferred and is saved through
 * DeviceIdCache only if no id is stored yet. Any failure completes the request with an empty
 * string.
 */
package com.torbedor.app.did.provider

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import com.torbedor.app.did.AppDidLogger
import com.torbedor.app.did.DidSettings
import com.torbedor.app.did.IdResponse
import com.torbedor.app.net.api.GenericResult
import com.torbedor.app.net.api.http
import device.cache.DeviceIdCache
import java.util.TimeZone
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal object DeviceIdProvider : AbsIdProvider("device_id") {
    /**
     * Read from disk at most once per process, so a later saveCached call does not change this
     * value.
     */
    private val cacheIdLazy: Lazy<String?>  = lazy {
        DeviceIdCache.getCached("eva_key_device_id")
    }
    fun getStoredDeviceId()  = cacheIdLazy.value

    /**
     * Keyed by provider key; registering another provider with the same key replaces the earlier
     * one.
     */
    private var providers: MutableMap<String, IdProvider> = mutableMapOf()
    fun registerProviders(vararg
                          providers
                          : IdProvider) {
        providers.forEach { this.providers[it.key] = it }
    }
    fun
            unregisterProviders(vararg
                                         providers
                                         : IdProvider) {
        providers.forEach { this.providers.remove(it.key) }
    }

    private fun buildDeviceParams(context: Context) = mutableMapOf<String, String?>().apply {
        val deviceId = getStoredDeviceId()
        // With nothing stored, the server receives an empty device_id.
        put("device_id", deviceId ?: "")
        put("device_platform", "android")
        put("device_type", Build.MODEL)
        val buildBrand = Build.BRAND
        put("brand", buildBrand)
        put("device_brand", buildBrand)
        put("os", "android")
        put("os_api", Build.VERSION.SDK_INT.toString())
        put("hevc_supported", "1")
        with(TimeZone.getDefault()) {
            // rawOffset is in milliseconds and ignores daylight saving, for example 28800000 for
            // UTC+8.
            put("tz_offset", rawOffset.toString())
            put("tz_name", displayName.toString())
            put("tz_id", id.toString())
        }
        // SIM状态只读取不使用，地区字段固定填写
        runCatching {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.simState
        }
        put("sim_region", "cn")
        put("sys_region", "CN")
        put("sim_oper", "CN")
    }

    /**
     * Prefers the value from this process's successful request, then the id read from disk.
     */
    override fun getCachedId(): String? {
        return super.getCachedId() ?: getStoredDeviceId()
    }

    override fun getTimeoutMillis(): Long {
        // With the default base this is 35000 ms.
        return super.getTimeoutMillis() + 5 * 1000
    }

    override suspend fun requestId(context: Context, deferred: CompletableDeferred<String?>) {
        runCatching {
            // 并发请求所有的异步方法，获取id相关的数据
            val maps = providers.map { GlobalScope.async(Dispatchers.IO) { it.key to it.value.fetchId(context) } }.awaitAll().filter {
                !it.second.isNullOrBlank()
            }
            // 构建原始参数，然后把maps里面的都追加进去
            val params = buildDeviceParams(context).apply { putAll(maps) }
            AppDidLogger.log(msg = "【params】：$params")
            val response = GenericResult(
                http<String>(DidSettings.getDidValue()) { addParams(params) },
                IdResponse::class.java
            ).getOrThrow()
            AppDidLogger.log(msg = "【response】：${response}")
            // For example, a stored null or "" leads to saving the response id. A stored "abc" is
            // kept even if the server returns another id.
            when (getStoredDeviceId()) {
                null, "" -> {
                    // 只有旧数据不存在才能去缓存
                    DeviceIdCache.saveCached("eva_key_device_id", response.getId())
                }

                else -> {
                    // 已有缓存时不覆盖
                    getStoredDeviceId() == response.getId()
                }
            }
            // Triggers AbsIdProvider's completion handler, which copies the id into cachedId.
            deferred.complete(response.getId())
        }.onFailure {
            AppDidLogger.log(Log.ERROR, msg = "【error】", throwable = it)
            // Empty rather than null, so waiting callers return at once and the provider counts as
            // initialized.
            deferred.complete("")
        }
    }
}
