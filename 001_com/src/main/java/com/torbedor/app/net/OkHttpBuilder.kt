/*
 * Collects a request's URL, method, parameters, headers, body and timeouts through chained
 * setters, then turns them into an OkHttp call on one shared client, run synchronously, as a
 * suspend call, or on a background coroutine with main-thread callbacks. The companion builds the
 * request in a fixed order: the URL with its query, then the method and body, then the headers.
 * Several of these steps let the global config add signing entries to the builder's own maps.
 * Every call carries three tags: the builder, a running request number and an optional coroutine
 * Job. Shared state is the client, its connection pool, the counter and the user agent.
 */
package com.torbedor.app.net

import android.util.Log
import com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation
import com.torbedor.app.net.api.HttpBuildException
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.net.api.HttpRequestException
import com.torbedor.app.net.api.HttpResponse
import com.torbedor.app.net.api.IHttpBuilder
import com.torbedor.app.net.api.IHttpListener
import com.torbedor.app.net.api.Method
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.IProvider
import java.io.File
import java.io.IOException
import java.net.SocketException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

@Module("net")
@Route(path = "/main/net/builder")
class OkHttpBuilder : IHttpBuilder, IProvider {

    /**
     * Required before any call is built; buildUrl throws HttpBuildException while it is null.
     */
    private var url: String? = null
    /**
     * When left null, resolveMethod picks POST if a post body, file or non-empty files map was
     * given, and GET otherwise.
     */
    private var method: Method? = null
    private var params: MutableMap<String, String>? = null
    /**
     * A null value can be stored here, but buildHeaders drops it instead of sending an empty
     * header.
     */
    private var headers: MutableMap<String, String?>? = null
    private var postBody: MutableMap<String, String>? = null
    private var file: File? = null
    private var files: Map<String, File>? = null
    /**
     * Decides two things: whether headers get signed (only for form-urlencoded, compared ignoring
     * case), and the media type of the POST body.
     */
    private var contentType: String = "application/x-www-form-urlencoded"
    private var ignoreSign: Boolean = false
    private var ignoreP: Boolean = false
    /**
     * Set only by a positive timeout; while false, every call reuses the shared client unchanged.
     */
    private var hasCustomTimeouts: Boolean = false
    private var connectTimeoutMs: Long = 0
    private var readTimeoutMs: Long = 0
    private var writeTimeoutMs: Long = 0

    /**
     * Replaces the content type as well, so calling this after setPostBody overrides the type
     * given there; a file takes priority over the post body in buildRequestBody.
     */
    override fun setFile(file: File?, contentType: String): OkHttpBuilder {
        this.file = file
        this.contentType = contentType
        return this
    }

    override fun setFiles(files: Map<String, File>, contentType: String): OkHttpBuilder {
        this.files = files
        this.contentType = contentType
        return this
    }

    override fun setMethod(method: Method): OkHttpBuilder {
        this.method = method
        return this
    }

    /**
     * Merges into any earlier map, so for a repeated key the later value wins.
     */
    override fun setParams(params: Map<String, String>): OkHttpBuilder {
        if (this.params == null) {
            this.params = mutableMapOf()
        }
        this.params!!.putAll(params)
        return this
    }

    override fun setPostBody(postBody: Map<String, String>, contentType: String): OkHttpBuilder {
        if (this.postBody == null) {
            this.postBody = mutableMapOf()
        }
        this.postBody!!.putAll(postBody)
        this.contentType = contentType
        return this
    }

    override fun setUrl(url: String): OkHttpBuilder {
        this.url = url
        return this
    }

    /**
     * Does nothing when no config is registered; buildHeaders passes the post body here, not the
     * query params.
     */
    fun signRequest(url: String, params: Map<String, String>?, builder: IHttpBuilder) {
        HttpClientBuilder.getConfig()
            ?.onRequest(url, params, builder)
    }

    /**
     * buildCall runs outside the try, so a missing URL surfaces as HttpBuildException; only
     * IOException from execution is wrapped, with the built request attached.
     */
    override fun request(): HttpResponse {
        val call = buildCall()
        try {
            val response = call.execute()
            return OkHttpResponse(response)
        } catch (e: IOException) {
            val httpException = HttpRequestException(e)
            httpException.setRequest(OkHttpRequest(call.request()))
            throw httpException
        }
    }

    /**
     * The coroutine passes its own Job into the request tag, so the Job can be read back from the
     * request. Results and HttpException errors reach the listener on the main thread; other
     * exceptions are not delivered to it.
     */
    override fun request(listener: IHttpListener?): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = suspendRequest(this.coroutineContext[Job])
                if (listener != null) {
                    withContext(Dispatchers.Main) {
                        listener.deliverResponse(response)
                    }
                }
            } catch (e: HttpException) {
                if (listener != null) {
                    withContext(Dispatchers.Main) {
                        listener.deliverError(e)
                    }
                }
            }
        }
    }

    /**
     * Zero or negative values are ignored and leave any earlier value in place.
     */
    override fun connectTimeout(timeout: Long): OkHttpBuilder {
        if (timeout > 0) {
            connectTimeoutMs = timeout
            hasCustomTimeouts = true
        }
        return this
    }

    override fun ignoreP(ignoreP: Boolean): OkHttpBuilder {
        this.ignoreP = ignoreP
        return this
    }

    override fun ignoreSign(ignoreSign: Boolean): OkHttpBuilder {
        this.ignoreSign = ignoreSign
        return this
    }

    override fun readTimeout(timeout: Long): OkHttpBuilder {
        if (timeout > 0) {
            readTimeoutMs = timeout
            hasCustomTimeouts = true
        }
        return this
    }

    override fun writeTimeout(timeout: Long): OkHttpBuilder {
        if (timeout > 0) {
            writeTimeoutMs = timeout
            hasCustomTimeouts = true
        }
        return this
    }

    override fun appendHeader(key: String, value: String?): OkHttpBuilder {
        if (headers == null) {
            headers = mutableMapOf()
        }
        headers!![key] = value
        return this
    }

    override fun appendHeaders(headers: Map<String, String?>): OkHttpBuilder {
        if (this.headers == null) {
            this.headers = mutableMapOf()
        }
        this.headers!!.putAll(headers)
        return this
    }

    /**
     * Hands the map to the config, which may add entries to it in place; when no config exists the
     * map is left as it is.
     */
    @Suppress("UNCHECKED_CAST")
    fun signParams(params: MutableMap<String, out String?>, isBody: Boolean) {
        HttpClientBuilder.getConfig()
            ?.notifyParams(params as MutableMap<String, String>, isBody)
    }

    /**
     * Wraps any exception that is not already an HttpException, attaching the request so callers
     * can see what failed.
     */
    suspend fun suspendRequest(job: Job? = null): HttpResponse {
        val call = buildCall(job)
        try {
            val response = withContext(Dispatchers.IO) {
                call.execute()
            }
            return OkHttpResponse(response)
        } catch (e: Exception) {
            if (e is HttpException) {
                throw e
            } else {
                val httpException = HttpRequestException(e)
                httpException.setRequest(OkHttpRequest(call.request()))
                throw httpException
            }
        }
    }

    /**
     * Arguments are evaluated inside out: buildUrl runs first, then applyMethod (which builds the
     * body for POST), then buildHeaders. buildHeaders calls buildUrl again for signing. Each call
     * gets the next counter value, so the first request is numbered 1.
     */
    private fun buildCall(job: Job? = null): Call {
        return buildClient(this)
            .newCall(
                applyMethod(
                    Request.Builder()
                        .url(buildUrl(this)),
                    this
                )
                    .headers(buildHeaders(this))
                    .tag(IHttpBuilder::class.java, this)
                    .tag(Int::class.javaObjectType, requestCounter.incrementAndGet())
                    .tag(Job::class.java, job)
                    .build()
            )
    }

    companion object {
        private var userAgent: String = ""
        /**
         * Gives each built request a unique, increasing number for log lines.
         */
        private val requestCounter = AtomicInteger(0)
        /**
         * Up to 15 idle connections, each kept for 5 minutes; retryInterceptor clears it after a
         * SocketException.
         */
        private val connectionPool = ConnectionPool(15, 5, TimeUnit.MINUTES)
        /**
         * The shared client reads the config and the interceptor list once, when the companion
         * is first initialised. Later changes to that config do not reach this client.
         */
        private val httpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(
                HttpClientBuilder.getConfig()?.connectTimeout ?: 10L,
                TimeUnit.SECONDS
            )
            .readTimeout(
                HttpClientBuilder.getConfig()?.readTimeout ?: 30L,
                TimeUnit.SECONDS
            )
            .writeTimeout(
                HttpClientBuilder.getConfig()?.writeTimeout ?: 30L,
                TimeUnit.SECONDS
            )
            .retryOnConnectionFailure(false)
            .dns { hostname ->
                HttpClientBuilder.resolveHost(hostname)
            }
            .connectionPool(connectionPool)
            .addInterceptor { chain ->
                retryInterceptor(chain)
            }
            .addNetworkInterceptor { chain ->
                forwardChain(chain)
            }
            .apply {
                SslFactoryProvider.get()?.let {
                    sslSocketFactory(it, TrustManagerHolder.trustManager)
                }
            }
            .apply {
                for (interceptor in HttpClientBuilder.getInterceptors()) {
                    addInterceptor { chain ->
                        applyInterceptor(interceptor, chain)
                    }
                }
            }
            .eventListenerFactory(
                EventListenerProvider.Factory
            )
            .apply {
                val configurer = HttpClientBuilder.getConfig()
                    ?.clientConfigurer
                    ?: { _: OkHttpClient.Builder -> }
                configurer.invoke(this)
            }
            .let { OkHttp3Instrumentation.build(it) }

        // Retries a failed request up to three times, pausing 300 ms between attempts
        private fun retryInterceptor(chain: Interceptor.Chain): Response {
            // Allows four attempts in total: failures at counts 0, 1 and 2 retry, and the failure
            // at count 3 is rethrown.
            var retryCount = 0
            val request = chain.request()
            while (true) {
                try {
                    return chain.proceed(request)
                } catch (e: IOException) {
                    if (HttpClientBuilder.isEnabled()) {
                        HttpClientBuilder.log(
                            Log.ERROR,
                            HttpClientBuilder.getTag(),
                            "【${request.getRequestId()}】网络请求失败, 当前重试次数:$retryCount 请求为:$request",
                            e
                        )
                    }
                    // A broken socket may mean the pooled connections are stale, so all of them
                    // are dropped before the next attempt.
                    if (e is SocketException) {
                        connectionPool.evictAll()
                    }
                    if (retryCount >= 3) {
                        throw e
                    }
                    // A cancelled call stops retrying at once instead of sleeping and trying
                    // again.
                    if (chain.call().isCanceled) {
                        throw e
                    }
                    retryCount++
                    kotlin.runCatching {
                        Thread.sleep(300)
                    }
                }
            }
        }

        /**
         * Passes the request through unchanged at network level.
         */
        private fun forwardChain(chain: Interceptor.Chain): Response {
            return chain.proceed(chain.request())
        }

        // Yields null when the interceptor returns a response that is not backed by OkHttp
        private fun applyInterceptor(interceptor: HttpInterceptor, chain: Interceptor.Chain): Response? {
            // Wraps OkHttp's chain so an HttpInterceptor can work on it without OkHttp types.
            return (interceptor.intercept(HttpChain(chain)) as? OkHttpResponse)?.okResponse
        }

        /**
         * Exposes the shared pool; evicting through it also affects every client derived from
         * httpClient.
         */
        fun getConnectionPool(): ConnectionPool {
            return connectionPool
        }

        // Falls back to the default user agent while none has been set
        fun getUserAgent(): String {
            // The default is stored, so it is computed only once, until setUserAgent replaces it.
            if (userAgent.isEmpty()) {
                setUserAgent(defaultUserAgent())
            }
            return userAgent
        }

        fun setUserAgent(userAgent: String) {
            this.userAgent = userAgent
        }

        /**
         * Returns 0 for requests built without the counter tag.
         */
        fun Request.getRequestId(): Int {
            return tag(Int::class.javaObjectType) ?: 0
        }

        fun Request.getRequestJob(): Job? {
            return tag(Job::class.java)
        }

        private fun buildClient(builder: OkHttpBuilder): OkHttpClient {
            // newBuilder keeps the shared pool, interceptors and DNS, changing only the given
            // timeouts. Each positive field replaces the default, applied in seconds, so
            // readTimeout(60) yields a 60-second read timeout.
            return if (builder.hasCustomTimeouts) {
                httpClient.newBuilder()
                    .apply {
                        if (builder.connectTimeoutMs > 0) {
                            connectTimeout(builder.connectTimeoutMs, TimeUnit.SECONDS)
                        }
                        if (builder.readTimeoutMs > 0) {
                            readTimeout(builder.readTimeoutMs, TimeUnit.SECONDS)
                        }
                        if (builder.writeTimeoutMs > 0) {
                            writeTimeout(builder.writeTimeoutMs, TimeUnit.SECONDS)
                        }
                    }
                    .let { OkHttp3Instrumentation.build(it) }
            } else {
                httpClient
            }
        }

        private fun buildHeaders(builder: OkHttpBuilder): Headers {
            // Signing happens only for form-urlencoded requests. When the config sets
            // signParamsInBody, signed params go into the headers unless ignoreP is set, and
            // signRequest runs unless ignoreSign is set.
            if ("application/x-www-form-urlencoded".equals(builder.contentType, ignoreCase = true)) {
                if ((HttpClientBuilder.getConfig()?.signParamsInBody == true) && !builder.ignoreP) {
                    if (builder.headers == null) {
                        builder.headers = mutableMapOf()
                    }
                    builder.signParams(builder.headers!!, false)
                }
                if (!builder.ignoreSign) {
                    if (builder.headers == null) {
                        builder.headers = mutableMapOf()
                    }
                    builder.signRequest(buildUrl(builder), builder.postBody, builder)
                }
            }
            // User-Agent is added first, and entries are appended, not replaced, so a User-Agent
            // in the header map is sent as a second value.
            return Headers.Builder()
                .apply {
                    add("User-Agent", getUserAgent())
                    builder.headers?.let { map ->
                        for ((key, value) in map) {
                            if (value != null) {
                                add(key, value)
                            }
                        }
                    }
                }
                .build()
        }

        private fun resolveMethod(builder: OkHttpBuilder): Method {
            // An explicit method always wins. Example: only setParams and setUrl were called, so
            // postBody, file and files are all absent and the result is GET.
            return builder.method ?: if (builder.postBody != null || builder.file != null || !builder.files.isNullOrEmpty()) {
                Method.POST
            } else {
                Method.GET
            }
        }

        private fun applyMethod(builder: Request.Builder, httpBuilder: OkHttpBuilder): Request.Builder {
            // Any other method leaves the builder's default in place, and no body is attached.
            return when (resolveMethod(httpBuilder)) {
                Method.GET -> {
                    builder.get()
                }
                Method.POST -> {
                    builder.post(buildRequestBody(httpBuilder))
                }
                Method.HEAD -> {
                    builder.head()
                }
                else -> builder
            }
        }

        private fun buildRequestBody(builder: OkHttpBuilder): RequestBody {
            // MediaType.get throws when contentType cannot be parsed, before any body is built.
            val mediaType = MediaType.get(builder.contentType)
            // A single file wins over both the post body and the files map, and it is sent with
            // the builder's content type.
            val requestBody: RequestBody = if (builder.file != null) {
                RequestBody.create(mediaType, builder.file!!)
            } else {
                // This is the mirror of buildHeaders: without signParamsInBody, signed params go
                // into the POST body. This runs only for POST, so a request with no post body
                // still gets a map created here.
                if (!(HttpClientBuilder.getConfig()?.signParamsInBody == true) && !builder.ignoreP && resolveMethod(builder) == Method.POST) {
                    if (builder.postBody == null) {
                        builder.postBody = mutableMapOf()
                    }
                    builder.signParams(builder.postBody!!, true)
                }
                // For multipart/form-data, the encoded post body becomes the first part, followed
                // by one form-data part per file, named by its key and file name.
                if (MultipartBody.FORM == mediaType) {
                    MultipartBody.Builder()
                        .setType(mediaType)
                        .apply {
                            addPart(ByteArrayRequestBody(encodeParams(builder.postBody).orEmpty().toByteArray(Charsets.UTF_8), mediaType))
                            builder.files?.let { files ->
                                for ((key, value) in files) {
                                    if (value != null) {
                                        addFormDataPart(key, value.name, RequestBody.create(mediaType, value))
                                    }
                                }
                            }
                        }
                        .build()
                } else {
                    // Other types send the encoded post body as UTF-8 bytes; when encodeParams
                    // returns null the body is empty.
                    ByteArrayRequestBody(encodeParams(builder.postBody).orEmpty().toByteArray(Charsets.UTF_8), mediaType)
                }
            }
            return requestBody
        }

        private fun buildUrl(builder: OkHttpBuilder): String {
            if (builder.url == null) {
                throw HttpBuildException("未设置Url呢")
            }
            // This is the GET counterpart: without signParamsInBody, signed params are added to
            // the query. Because buildHeaders calls buildUrl again, the config sees the params map
            // twice per call.
            if (!(HttpClientBuilder.getConfig()?.signParamsInBody == true) && !builder.ignoreP && resolveMethod(builder) == Method.GET) {
                if (builder.params == null) {
                    builder.params = mutableMapOf()
                }
                builder.signParams(builder.params!!, false)
            }
            // The query comes from params only; the post body never reaches the URL here.
            return builder.url!!.addParams(encodeParams(builder.params))
        }
    }
}
