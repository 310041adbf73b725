package com.torbedor.app.net

import java.net.URLEncoder
import okhttp3.Request

/** URL-encodes a value as UTF-8. */
fun encodeParam(value: String?): String {
    // Null and empty both give "".
    if (value.isNullOrEmpty()) return ""
    return try {
        // Spaces become "+": "a b&c" gives "a+b%26c". On failure the raw value is kept.
        URLEncoder.encode(value, "UTF-8")
    } catch (e: Exception) {
        value
    }
}

/** "k1=v1&k2=v2" of the map, values encoded unless [encode] is false; null for none. */
fun buildQuery(params: Map<String, String?>?, encode: Boolean = true): String? {
    if (params.isNullOrEmpty()) return null
    // Keys are not encoded; a null value gives "k=". Order follows the map's iteration.
    return params.entries.joinToString("&") { (k, v) ->
        val value = v ?: ""
        "$k=" + if (encode) encodeParam(value) else value
    }
}

/** The encoded query of the map, or null for none. */
fun encodeParams(params: Map<String, String?>?): String? = buildQuery(params, true)

/** Appends a query to the URL with "?" or "&". */
fun String.addParams(query: String?): String {
    if (query.isNullOrEmpty()) return this
    return when {
        // "u?a=1" with "b=2" gives "u?a=1&b=2"; "u" gives "u?b=2".
        endsWith("?") || endsWith("&") -> this + query
        contains("?") -> "$this&$query"
        else -> "$this?$query"
    }
}

/** A parameter value: empty for null or "null". */
fun toParamValue(value: String?): String {
    // The text "null" comes from a null turned into a string.
    return if (value == null || value == "null") "" else value
}

/** The network type as a URL parameter: lower case, without spaces. */
fun toNetTypeParam(netType: String?): String {
    // " Wi Fi " gives "wifi".
    return toParamValue(netType).trim().lowercase().replace(" ", "")
}

/** The system's HTTP user agent, or a plain one when there is none. */
fun defaultUserAgent(): String {
    val agent = System.getProperty("http.agent")
    // Only printable ASCII is kept; OkHttp rejects other characters in header values.
    return if (agent.isNullOrEmpty()) "okhttp" else agent.filter { it in ' '..'~' }
}

/** A short description of a request for the log. */
fun describeRequest(request: Request): String {
    return "${request.method()} ${request.url()}"
}
