/*
 * Supplies a random UUID for each install. It is read from DeviceIdCache or created there on first
 * use, then held in memory, so fetchId never returns null.
 */
package com.torbedor.app.did.provider

import android.content.Context
import device.cache.DeviceIdCache
import java.util.UUID

object InstallIdProvider : IdProvider {

    private val installIdLazy: Lazy<String> = lazy {
        DeviceIdCache.getOrCreate("eva_key_install_id") { generateId() }
    }

    override val key: String
        get() = "install_id"

    private fun generateId() = UUID.randomUUID().toString()

    override suspend fun fetchId(context: Context): String {
        return getInstallId()
    }

    fun getInstallId(): String {
        return installIdLazy.value
    }

}
