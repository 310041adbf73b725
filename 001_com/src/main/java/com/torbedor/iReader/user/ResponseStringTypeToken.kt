/*
 * Captures BaseResponse<String> as a Gson TypeToken for generic deserialization.
 */
package com.torbedor.iReader.user

import com.google.gson.reflect.TypeToken
import com.torbedor.net.BaseResponse

internal class ResponseStringTypeToken : TypeToken<BaseResponse<String>>()
