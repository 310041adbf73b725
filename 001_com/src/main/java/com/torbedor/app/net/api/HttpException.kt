package com.torbedor.app.net.api

/**
 * A failed HTTP call. [code] is the HTTP status or the service's error code, or a negative value
 * for failures before any answer (-1 request, -2/-1 parse, -3 build). The request and the
 * response, when known, are kept with the exception.
 */
open class HttpException(val code: Int, message: String?, cause: Throwable? = null) : Exception(message, cause) {

    private var boundRequest: HttpRequest? = null
    private var boundResponse: HttpResponse? = null

    fun setRequest(request: HttpRequest?) {
        boundRequest = request
    }

    /**
     * Falls back to the response's request when none was set.
     */
    fun getRequest(): HttpRequest? = boundRequest ?: boundResponse?.request

    fun setResponse(response: HttpResponse?) {
        boundResponse = response
    }

    fun getResponse(): HttpResponse? = boundResponse
}

/** The request could not be made or got no answer. */
class HttpRequestException(cause: Throwable) : HttpException(-1, cause.message ?: cause.toString(), cause)

/** The answer's HTTP status was an error. */
class HttpResponseException(code: Int, message: String?) : HttpException(code, message)

/** The answer could not be read as the type asked for, or the service reported an error. */
class HttpParseException(code: Int, message: String?) : HttpException(code, message)

/** The request could not be built (no URL, say). */
class HttpBuildException(message: String?) : HttpException(-3, message)

/** Keeps the response with the exception and returns the exception, for `throw`. */
fun <E : HttpException> E.bindResponse(response: HttpResponse): E {
    setResponse(response)
    return this
}
