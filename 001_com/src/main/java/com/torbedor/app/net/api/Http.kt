package com.torbedor.app.net.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torbedor.app.net.OkHttpBuilder
import com.torbedor.iReader.app.URL
import java.io.InputStream
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Makes the request of a builder and gives its answer. */
interface HttpFetcher {
    suspend fun fetch(builder: IHttpBuilder): HttpResponse
}

private object DefaultHttp : IHttp {
    private val gson = Gson()
    /**
     * Bumped by notifyUrlParams; a caller comparing urlParamsVersion with an earlier read sees the
     * parameters changed.
     */
    private val urlParamsVersion = AtomicInteger()

    /** Signs a text: installed by the host app; none means requests go unsigned. */
    @Volatile
    var signer: ((HttpSignOptions) -> HttpSignResult)? = null

    override fun getHostPath(host: IHttp.Host): String {
        val base = when (host) {
            IHttp.Host.PHP -> URL.URL_BASE_PHP
            IHttp.Host.UC -> URL.URL_UC_BASE
            IHttp.Host.UC_API -> URL.URL_UC_API_BASE
            IHttp.Host.CPS -> URL.URL_BASE_CPS
            IHttp.Host.CLOUD -> URL.URL_BASE_CLOUD
            IHttp.Host.H5 -> URL.URL_BASE_H5
        }
        // Trailing slashes are cut so paths starting with "/" append cleanly: "base/" gives
        // "base".
        return base.trimEnd('/')
    }

    override fun <T> parseObject(text: String?, type: Type): T? {
        // Null, empty or unparsable text all give null rather than throw.
        if (text.isNullOrEmpty()) return null
        return try {
            gson.fromJson<T>(text, type)
        } catch (e: Exception) {
            null
        }
    }

    override fun sign(options: HttpSignOptions): HttpSignResult {
        // Without a signer every part of the result is empty.
        return signer?.invoke(options) ?: HttpSignResult("", "", "")
    }

    override fun notifyUrlParams() {
        urlParamsVersion.incrementAndGet()
    }

    override fun urlParamsVersion(): Int = urlParamsVersion.get()
}

private object DefaultFetcher : HttpFetcher {
    override suspend fun fetch(builder: IHttpBuilder): HttpResponse {
        // OkHttpBuilder has its own suspending call; any other builder's blocking request runs on
        // the IO dispatcher.
        if (builder is OkHttpBuilder) {
            return builder.suspendRequest()
        }
        return withContext(Dispatchers.IO) { builder.request() }
    }
}

/** The HTTP facade. */
fun http(): IHttp = DefaultHttp

/** Installs the signer of [IHttp.sign]. */
fun installHttpSigner(signer: ((HttpSignOptions) -> HttpSignResult)?) {
    DefaultHttp.signer = signer
}

/** The fetcher that makes requests. */
fun httpFetcher(): HttpFetcher = DefaultFetcher

/** A request builder for the URL, set up by [builder]. */
fun http(url: String, builder: IHttpBuilder.() -> Unit): IHttpBuilder {
    // The block runs after the URL is set, so it may read or replace it.
    val b = OkHttpBuilder()
    b.setUrl(url)
    b.builder()
    return b
}

/** Reads an answer body as the type asked for: String, ByteArray, InputStream, or JSON into T. */
fun <T> readBody(response: HttpResponse, clazz: Class<*>, type: Type): T {
    @Suppress("UNCHECKED_CAST")
    return when (clazz) {
        String::class.java -> response.body.string as T
        ByteArray::class.java -> response.body.byteArray as T
        InputStream::class.java -> response.body.stream as T
        // The response itself is handed back with its body unread.
        HttpResponse::class.java -> response as T
        else -> http().parseObject<T>(response.body.string, type)
            ?: throw HttpParseException(-1, "HttpResponse 解析结果为null").bindResponse(response)
    }
}

/**
 * Requests the URL and reads the answer as T. An HTTP status of 400 or more throws
 * [HttpResponseException]; a failed request throws [HttpRequestException].
 */
suspend inline fun <reified T> http(url: String, noinline builder: IHttpBuilder.() -> Unit = {}): T {
    val response = httpFetcher().fetch(http(url, builder))
    // Checked before the body is read; any status below 400 goes on to readBody.
    if (response.code >= 400) {
        throw HttpResponseException(response.code, "http code == ${response.code}").bindResponse(response)
    }
    // The anonymous TypeToken keeps the full generic type, such as List<Book>; T::class.java gives
    // only the raw class.
    return readBody(response, T::class.java, (object : TypeToken<T>() {}).type)
}

/** Requests the URL and reads the answer as a service result whose body is a T. */
suspend inline fun <reified T> httpGeneric(url: String, noinline builder: IHttpBuilder.() -> Unit = {}): GenericResult<T> {
    // HTTP errors still throw; service errors come back as the result's code and message.
    return GenericResult(http<String>(url, builder), (object : TypeToken<T>() {}).type)
}
