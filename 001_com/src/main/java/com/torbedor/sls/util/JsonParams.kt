package com.torbedor.sls.util

import org.json.JSONObject

/**
 * Puts values into report JSON without throwing: a null value or key is left out.
 */
object JsonParams {

    @JvmStatic
    fun put(json: JSONObject?, key: String?, value: Any?) {
        // A null value is left out instead of being stored as JSON null. JSONObject.put errors,
        // such as a NaN number, are swallowed.
        if (json == null || key == null || value == null) return
        try {
            json.put(key, value)
        } catch (ignored: Exception) {
        }
    }

    @JvmStatic
    fun putString(json: JSONObject?, key: String?, value: String?) = put(json, key, value)

    @JvmStatic
    fun putInt(json: JSONObject?, key: String?, value: Int) = put(json, key, value)
}
