package com.torbedor.app.net.api

import java.io.InputStream

/** A request as it was sent. */
interface HttpRequest {
    val url: String
    val method: String
    fun header(name: String): String?
}

/** The body of an answer; it can be read once, in one of its forms. */
interface ResponseBody {
    val string: String
    val byteArray: ByteArray
    val stream: InputStream
}

/** An answer: status, headers and body. */
interface HttpResponse {
    /**
     * 400 or more makes http() throw HttpResponseException.
     */
    val code: Int
    val body: ResponseBody
    val request: HttpRequest
    fun header(name: String): String?
}

/** Told of the answer of an asynchronous request, on the main thread. */
interface IHttpListener {
    fun deliverResponse(response: HttpResponse)
    /**
     * error.code holds the HTTP status, the service's code, or a negative value for a failure
     * before any answer.
     */
    fun deliverError(error: HttpException)
}
