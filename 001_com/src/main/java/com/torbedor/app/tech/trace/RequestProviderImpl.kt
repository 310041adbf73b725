/*
 * Fetches tracing settings over HTTP: the SLS config comes from a generic request unwrapped with
 * getOrNull, while the blacklist is read from a JSON envelope into a key-to-integer map.
 */
package com.torbedor.app.tech.trace

import com.torbedor.app.net.api.HttpParseException
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpGeneric
import org.json.JSONObject

internal class RequestProviderImpl : RequestProvider {

    override suspend fun requestSLSConfig(): SlsConfig? {
        return httpGeneric<SlsConfig>(TechTraceConfig.getAkskUrl()).getOrNull()
    }

    override suspend fun requestBlackList(): Map<String, Int>? {
        val map = mutableMapOf<String, Int>()
        // A request or JSON parse failure is logged and returns an empty map instead of throwing.
        val json = try {
            JSONObject(http<String>(TechTraceConfig.getConfigUrl()))
        } catch (e: Exception){
            SlsTechTraceReporter.log(message = "【黑名单】初始化失败 $e")
            return map
        }
        SlsTechTraceReporter.log(message = "【黑名单】服务端 $json")
        // A missing code reads as -1, so any envelope without code 0 throws HttpParseException
        // carrying that code.
        val code = json.optInt("code", -1)
        if (code != 0) {
            val msg = "服务端返回code错误，code = $code，msg = ${json.optString("msg")}"
            throw HttpParseException(code, msg)
        }

        val bodyJson = json.optJSONObject("body") ?: throw HttpParseException(
            code,
            "服务端返回body错误，body = null"
        )
        // An absent config_data is not an error; the result is then an empty map.
        val configJsonObject = bodyJson.optJSONObject("config_data")
        if (configJsonObject != null) {
            val keys = configJsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = configJsonObject.optString(key)
                // entries whose value is not an integer are skipped
                runCatching {
                    map[key] = value.toInt()
                }
            }
        }
        return map
    }

}
