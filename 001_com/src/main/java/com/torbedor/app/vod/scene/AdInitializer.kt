package com.torbedor.app.vod.scene

import com.torbedor.iReader.DB.SPHelperTemp
import org.json.JSONObject

/**
 * The player settings the short-drama module reads by key ("common_codec_strategy",
 * "common_hardware_decode", "common_source_encode_type_h265", ...). Values are kept in the temp
 * preferences under "vod_cfg_" + key. Nothing in the code base sets them yet (the config request of
 * the module is not in it), so until [putConfig] runs the defaults apply: 0 / false.
 */
object AdInitializer {

    /**
     * The prefix keeps these keys apart from other entries in the temp preferences.
     */
    private const val PREFIX = "vod_cfg_"

    @JvmStatic
    @JvmOverloads
    fun getIntConfig(key: String, defValue: Int = 0): Int =
        SPHelperTemp.getInstance().getInt(PREFIX + key, defValue)

    @JvmStatic
    @JvmOverloads
    fun getBooleanConfig(key: String, defValue: Boolean = false): Boolean =
        SPHelperTemp.getInstance().getBoolean(PREFIX + key, defValue)

    /** Stores the int and boolean values of a config object (other value types are skipped). */
    @JvmStatic
    fun putConfig(config: JSONObject?) {
        config ?: return
        val sp = SPHelperTemp.getInstance()
        val keys = config.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Only Boolean, Int and Long values are stored. A Long is narrowed with toInt, so a
            // value beyond the int range wraps, and doubles and strings are skipped.
            when (val value = config.opt(key)) {
                is Boolean -> sp.setBoolean(PREFIX + key, value)
                is Int -> sp.setInt(PREFIX + key, value)
                is Long -> sp.setInt(PREFIX + key, value.toInt())
            }
        }
    }
}
