package com.torbedor.app.net.api

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.torbedor.net.BaseResponse
import java.lang.reflect.Type

/**
 * A service answer {"code", "msg", "body"} whose body is read as [type]. Code 0 is success.
 * Text that is not such an object gives code -2 and no body.
 */
class GenericResult<T>(json: String?, type: Type) : BaseResponse<T>() {

    constructor(json: String?, clazz: Class<T>) : this(json, clazz as Type)

    init {
        try {
            // Null text parses as "", which is not an object and so throws; that gives code -2.
            val root = JsonParser.parseString(json ?: "").asJsonObject
            // A missing or null code gives -1, never success.
            code = if (root.has("code") && !root.get("code").isJsonNull) root.get("code").asInt else -1
            msg = if (root.has("msg") && !root.get("msg").isJsonNull) root.get("msg").asString else ""
            val element = root.get("body")
            if (element != null && !element.isJsonNull) {
                // A primitive body asked for as String is taken as its text: 12 gives "12".
                body = if (type == String::class.java && element.isJsonPrimitive) {
                    @Suppress("UNCHECKED_CAST")
                    element.asString as T
                } else {
                    Gson().fromJson<T>(element, type)
                }
            }
        } catch (e: Exception) {
            // Any failure, also while reading the body, replaces a code already read; body stays
            // unset.
            code = -2
            msg = "invalid response: ${e.message}"
        }
    }

    /** The body on success, else null. */
    fun getOrNull(): T? = if (isSuccess) body else null

    /** The body on success; otherwise an [HttpParseException] with the code and message. */
    fun getOrThrow(): T {
        if (!isSuccess) {
            throw HttpParseException(code, msg)
        }
        // A success without a body also throws, with the service's code.
        return body ?: throw HttpParseException(code, "body == null")
    }
}
