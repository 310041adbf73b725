/*
 * Sends a GET-style network request to the receiver URL and turns the response into a typed
 * result, in three variants that share one sequence: fetch the response through httpFetcher,
 * reject status codes of 400 or more unless ignoreCode is set, convert the body, and throw
 * HttpParseException with code -1 if conversion yields null. fetch and fetchBase parse a
 * BaseResponse envelope: fetch unwraps its body and returns null when isSuccess is false, while
 * fetchBase returns the whole envelope. httpProxy converts straight to the reified T with no
 * envelope.
 */
package com.torbedor.net

import com.google.gson.reflect.TypeToken
import com.torbedor.app.net.api.GenericResult
import com.torbedor.app.net.api.HttpParseException
import com.torbedor.app.net.api.HttpResponse
import com.torbedor.app.net.api.HttpResponseException
import com.torbedor.app.net.api.IHttpBuilder
import com.torbedor.app.net.api.ResponseBody
import com.torbedor.app.net.api.bindResponse
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpFetcher
import java.io.InputStream
import java.lang.reflect.Type

/**
 * 进行[this]为url的网络【读】操作
 *
 * Note: 当API响应不成功时，该返回值为null，
 *       需要额外进行空值处理，如需获取完整响应，请使用['fetchBase']函数
 *
 * 注意：http错误码（code >= 400）且未忽略状态码时，将抛出HttpResponseException
 *
 * @param type 用于提供泛型类型信息，默认为BaseResponse<T>的类型信息
 * @param ignoreCode 是否忽略Http状态码，为true时，将返回任意状态码的响应，由业务侧决定错误码响应，默认false
 * @param builder Http请求构建器，可以构建Http请求头、body、url参数等
 */
suspend inline fun <reified T> String.fetch(
    type: Type? = (object : TypeToken<BaseResponse<T>>() {}).type,
    ignoreCode: Boolean = false,
    noinline builder: IHttpBuilder.() -> Unit = {}
): T? {
    //请求
    val response = httpFetcher().fetch(http(this, builder))
    //是否异常http
    if (!ignoreCode && response.code >= 400) {
        // The status check runs before any parsing, so with ignoreCode false a 404 or 500 response
        // is never handed to the parser. The exception goes through bindResponse(response) before
        // it is thrown. With ignoreCode true, a 500 body is parsed the same way as a 200 body.
        throw HttpResponseException(response.code, "http code == ${response.code}").bindResponse(response)
    }
    //解析body
    val body: BaseResponse<T>? = when (BaseResponse::class) {
        HttpResponse::class -> response as BaseResponse<T>

        ResponseBody::class -> response.body as BaseResponse<T>

        String::class -> response.body.string as BaseResponse<T>

        ByteArray::class -> response.body.byteArray as BaseResponse<T>

        InputStream::class -> response.body.stream as BaseResponse<T>

        GenericResult::class -> GenericResult<T>(
            response.body.string,
            type ?: throw HttpParseException(
                -2, "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口"
            ).bindResponse(response)
        ) as BaseResponse<T>

        else -> http().parseObject(
            response.body.string,
            type ?: BaseResponse::class.java
        )
    }
    //是否解析异常结果，可能原因：解析策略异常、范型不一致（else情况下传入的范型）
    body ?: throw HttpParseException(-1, "HttpResponse 解析结果为null").bindResponse(response)
    //是否出现异常错误码
    if (!body.isSuccess) {
        // A parsed envelope that reports failure gives null here instead of an exception. Callers
        // that need the envelope's error details use fetchBase, which returns the envelope without
        // this check.
        return null
    }
    //获取数据
    return body.body
}

/**
 * 进行[this]为url的网络【读】操作
 *
 * 返回完整的[BaseResponse]，由业务侧处理错误码
 *
 * 注意：http错误码（code >= 400）且未忽略状态码时，将抛出HttpResponseException
 *
 * @param type 用于提供泛型类型信息，默认为BaseResponse<T>的类型信息
 * @param ignoreCode 是否忽略Http状态码，为true时，将返回任意状态码的响应，由业务侧决定错误码响应，默认false
 * @param builder Http请求构建器，可以构建Http请求头、body、url参数等
 */
suspend inline fun <reified T> String.fetchBase(
    type: Type? = (object : TypeToken<BaseResponse<T>>() {}).type,
    ignoreCode: Boolean = false,
    noinline builder: IHttpBuilder.() -> Unit = {}
): BaseResponse<T>? {
    //请求
    val response = httpFetcher().fetch(http(this, builder))
    //是否异常http
    if (!ignoreCode && response.code >= 400) {
        // This is the same status gate as in fetch. fetchBase differs only after parsing, where it
        // returns the envelope without looking at isSuccess, which leaves error codes to the
        // caller.
        throw HttpResponseException(response.code, "http code == ${response.code}").bindResponse(response)
    }
    //解析body
    val body: BaseResponse<T>? = when (BaseResponse::class) {
        HttpResponse::class -> response as BaseResponse<T>

        ResponseBody::class -> response.body as BaseResponse<T>

        String::class -> response.body.string as BaseResponse<T>

        ByteArray::class -> response.body.byteArray as BaseResponse<T>

        InputStream::class -> response.body.stream as BaseResponse<T>

        GenericResult::class -> GenericResult<T>(
            response.body.string,
            type ?: throw HttpParseException(
                -2, "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口"
            ).bindResponse(response)
        ) as BaseResponse<T>

        else -> http().parseObject(
            response.body.string,
            type ?: BaseResponse::class.java
        )
    }
    //是否解析异常结果，可能原因：解析策略异常、范型不一致（else情况下传入的范型）
    body ?: throw HttpParseException(-1, "HttpResponse 解析结果为null").bindResponse(response)
    //返回结果
    return body
}

/**
 * @param type Type，默认为T的类型信息，解析时若为空则为T::class.java
 * @param ignoreCode 是否忽略Http状态码，为true时，将返回任意状态码的响应，由业务侧决定错误码响应，默认false
 * @param builder Http请求构建器
 */
suspend inline fun <reified T : Any> String.httpProxy(
    type: Type? = (object : TypeToken<T>() {}).type,
    ignoreCode: Boolean = false,
    noinline builder: IHttpBuilder.() -> Unit = {}
): T? {
    //请求
    val response = httpFetcher().fetch(http(this, builder))
    //是否异常http
    if (!ignoreCode && response.code >= 400) {
        // Here the default type token is built from T itself rather than BaseResponse<T>, so a
        // successful body is converted directly into T.
        throw HttpResponseException(response.code, "http code == ${response.code}").bindResponse(response)
    }
    //解析body
    val proxyResult: T? = when (T::class) {
        // The branch follows the reified T. For example, T = String returns the raw body text and
        // T = HttpResponse returns the whole response. Any other class goes to parseObject with
        // type, and falls back to T::class.java only when the caller passes type = null.
        // GenericResult needs a non-null type, so passing null there throws HttpParseException
        // with code -2.
        HttpResponse::class -> response as T?

        ResponseBody::class -> response.body as T?

        String::class -> response.body.string as T?

        ByteArray::class -> response.body.byteArray as T?

        InputStream::class -> response.body.stream as T?

        GenericResult::class -> GenericResult<T>(
            response.body.string,
            type ?: throw HttpParseException(
                -2, "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口"
            ).bindResponse(response)
        ) as T?

        else -> http().parseObject(response.body.string, type ?: T::class.java)
    }
    //是否解析异常结果，可能原因：解析策略异常、范型不一致（else情况下传入的范型）
    proxyResult ?: throw HttpParseException(-1, "HttpResponse 解析结果为null").bindResponse(response)
    //返回结果
    return proxyResult
}
