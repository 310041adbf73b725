/*
 * Keeps the device, install and shumei ids as strings in one KVStorage file named by
 * didCachePrefName. Every read and write goes to that one file.
 */
package device.cache

import com.torbedor.mmkvstore.KVStorage

/**
 * 基于 mmkv 实现的 DeviceIdCache
 */
object DeviceIdCache : KVStorage() {
    /**
     * 缓存 id 的 sp 文件名
     */
    const val didCachePrefName = "eva_did_cache"

    /**
     * 机器唯一标识
     */
    const val deviceIdKey = "eva_key_device_id"
    /**
     * 安装 id 唯一标识
     */
    const val installIdKey = "eva_key_install_id"
    /**
     * 数美 id 唯一标识
     */
    const val shumeiIdKey = "eva_key_shumei_id"

    fun getStringOrDefault(key: String, defaultVal: String?): String? {
        return obtainSP(didCachePrefName).getString(key, defaultVal)
    }

    /**
     * Returns the cached value if there is one. Otherwise it runs createCall, saves the result and
     * returns it, so later calls get the same value.
     */
    fun getOrCreate(key: String, createCall: () -> String): String {
        return getCached(key) ?: createCall().also { saveCached(key, it) }
    }

    fun getCached(key: String): String? {
        return obtainSP(didCachePrefName).getString(key, null)
    }

    /**
     * The edit is committed through doCommit on the same file that getCached reads.
     */
    fun saveCached(key: String, value: String) {
        val edit = obtainEditor(didCachePrefName)
        edit.putString(key, value)
        doCommit(edit)
    }
}
