package com.torbedor.app.net

import com.torbedor.app.net.api.HttpRequest
import com.torbedor.app.net.api.HttpResponse
import com.torbedor.app.net.api.ResponseBody
import java.io.ByteArrayInputStream
import java.io.InputStream
import okhttp3.Request
import okhttp3.Response

/** An OkHttp request as [HttpRequest]. */
class OkHttpRequest(val okRequest: Request) : HttpRequest {
    override val url: String
        get() = okRequest.url().toString()
    override val method: String
        get() = okRequest.method()

    override fun header(name: String): String? = okRequest.header(name)

    override fun toString(): String = describeRequest(okRequest)
}

/** An OkHttp response as [HttpResponse]. The body is read once, when first asked for. */
class OkHttpResponse(val okResponse: Response) : HttpResponse {

    override val code: Int
        get() = okResponse.code()

    /**
     * OkHttp's response request is the last one sent, after any redirects.
     */
    override val request: HttpRequest = OkHttpRequest(okResponse.request())

    override fun header(name: String): String? = okResponse.header(name)

    /**
     * All forms of the body share one read of the bytes.
     */
    override val body: ResponseBody by lazy { OkResponseBody(okResponse) }

    private class OkResponseBody(private val response: Response) : ResponseBody {
        private val bytes: ByteArray by lazy {
            // Reads the whole body into memory and closes it; no body gives an empty array.
            response.body()?.use { it.bytes() } ?: ByteArray(0)
        }

        override val string: String
            get() = String(bytes, Charsets.UTF_8)
        override val byteArray: ByteArray
            get() = bytes
        override val stream: InputStream
            get() = ByteArrayInputStream(bytes)
    }
}
