package com.torbedor.app.net

import com.torbedor.app.net.api.HttpRequest
import com.torbedor.app.net.api.HttpResponse
import okhttp3.Interceptor

/** Sees each request of the Kotlin HTTP client and gives its answer, mostly by [HttpChain.proceed]. */
interface HttpInterceptor {
    /**
     * Returns the answer for the request; proceed passes it on with at most extra headers.
     */
    fun intercept(chain: HttpChain): HttpResponse?
}

/** The rest of the interceptor chain of one request. */
class HttpChain(private val chain: Interceptor.Chain) {

    /**
     * A new wrapper on each read, over the request as it stands now.
     */
    val request: HttpRequest
        get() = OkHttpRequest(chain.request())

    /** Passes the request on, with extra headers if given. */
    fun proceed(extraHeaders: Map<String, String> = emptyMap()): HttpResponse {
        val builder = chain.request().newBuilder()
        for ((key, value) in extraHeaders) {
            // header replaces any header of the same name, unlike addHeader.
            builder.header(key, value)
        }
        return OkHttpResponse(chain.proceed(builder.build()))
    }
}
