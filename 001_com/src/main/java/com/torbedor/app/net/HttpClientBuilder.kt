/*
 * Holds one process-wide network configuration and exposes it through static accessors. A host
 * builds an instance, registers hooks with the use* methods and stores it with setConfig; the
 * companion functions then read that stored instance and fall back to defaults when none is set.
 * Before setConfig, logging, monitoring and hooks do nothing and DNS uses the system resolver.
 * Instance methods such as log, notifyParams and onRequest forward to the registered lambdas and
 * do nothing when a lambda is missing.
 */
package com.torbedor.app.net

import android.util.Log
import com.torbedor.app.net.api.IHttpBuilder
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import okhttp3.OkHttpClient

/**
 * 网络框架配置类：统一处理 OkHttp / Eva 配置
 */
class HttpClientBuilder {

    companion object HttpClientHolder {

        const val DEFAULT_CONNECT_TIMEOUT = 10L
        const val DEFAULT_READ_TIMEOUT = 30L
        const val DEFAULT_WRITE_TIMEOUT = 30L

        /**
         * Only the last stored configuration is used; storing null returns every accessor to its
         * default.
         */
        private var instance: HttpClientBuilder? = null

        /**
         * 是否为调试模式
         */
        fun isDebug(): Boolean {
            return getConfig()?.debug ?: false
        }

        fun getConfig(): HttpClientBuilder? {
            return instance
        }

        fun isEnabled(): Boolean {
            return getConfig()?.enabled ?: false
        }

        /**
         * Returns the stored mutable list itself, so interceptors added later through
         * addInterceptor show up in the result.
         */
        fun getInterceptors(): List<HttpInterceptor> {
            return getConfig()?.interceptors ?: emptyList()
        }

        fun getTag(): String {
            // A null tag on the stored config also falls back to this default.
            return getConfig()?.tag ?: "eva_net"
        }

        fun storeInstance(config: HttpClientBuilder?) {
            instance = config
        }

        @JvmStatic
        fun setConfig(config: HttpClientBuilder) {
            storeInstance(config)
        }

        @Throws(UnknownHostException::class)
        fun resolveHost(hostname: String): List<InetAddress> {
            val resolver = getConfig()?.dnsResolver
            return resolver?.invoke(hostname) ?: Dns.SYSTEM.lookup(hostname)
        }

        fun reportMonitor(monitor: LinkMonitor) {
            getConfig()?.monitor?.invoke(monitor)
        }

        fun log(priority: Int = Log.INFO, tag: String = getTag(), msg: String, e: Throwable? = null) {
            getConfig()?.log(priority, tag, msg, e)
        }

    }

    /**
     * 默认配置（由宿主注入）
     */
    private var dnsResolver: ((String) -> List<InetAddress>)? = null
    /**
     * Receives the parameter map and the sign flag from notifyParams and may change the map in
     * place.
     */
    private var paramsHandler: ((MutableMap<String, String>, Boolean) -> Unit)? = null
    private var requestHook: ((String, Map<String, String>?, IHttpBuilder) -> Unit)? = null
    private var logger: ((priority: Int, tag: String, message: String, throwable: Throwable?) -> Unit)? = null
    private var monitor: ((LinkMonitor) -> Unit)? = null
    /**
     * This field is public, so it can be set directly or through configureClient; both write the
     * same field.
     */
    var clientConfigurer: ((OkHttpClient.Builder) -> Unit)? = null

    /**
     * 是否开启调试 Log
     * - true：打印请求日志
     * - false：关闭日志（默认）
     */
    var enabled: Boolean = false

    /**
     * 日志 TAG
     * - 默认："eva_net"
     */
    var tag: String? = null

    /**
     * 调试模式
     */
    var debug: Boolean = false

    /**
     * 签名参数放在 body（POST）中，否则放在 header / query 中
     */
    var signParamsInBody: Boolean = false



    /**
     * 拦截器列表
     */
    private val interceptors = mutableListOf<HttpInterceptor>()

    /**
     * 默认超时
     */
    var connectTimeout: Long = DEFAULT_CONNECT_TIMEOUT
    var readTimeout: Long = DEFAULT_READ_TIMEOUT
    var writeTimeout: Long = DEFAULT_WRITE_TIMEOUT

    /**
     * 添加拦截器
     */
    fun addInterceptor(interceptor: HttpInterceptor) {
        interceptors.add(interceptor)
    }

    fun notifyParams(params: MutableMap<String, String>, sign: Boolean) {
        paramsHandler?.invoke(params, sign)
    }

    fun configureClient(block: (OkHttpClient.Builder) -> Unit) {
        clientConfigurer = block
    }

    /**
     * 设置自定义 DNS 解析
     */
    fun useDnsResolver(method: (String) -> List<InetAddress>) {
        dnsResolver = method
    }

    /**
     * 设置请求参数处理
     */
    fun useParamsHandler(method: (MutableMap<String, String>, Boolean) -> Unit) {
        paramsHandler = method
    }

    /**
     * 设置监控上报
     */
    fun useMonitor(method: (LinkMonitor) -> Unit) {
        monitor = method
    }

    /**
     * 设置日志输出
     */
    fun useLogger(method: (priority: Int, tag: String, message: String, throwable: Throwable?) -> Unit) {
        logger = method
    }

    /**
     * 设置请求回调
     */
    fun useRequestHook(method: (String, Map<String, String>?, IHttpBuilder) -> Unit) {
        requestHook = method
    }

    fun onRequest(url: String, headers: Map<String, String>?, builder: IHttpBuilder) {
        requestHook?.invoke(url, headers, builder)
    }

    fun log(priority: Int, tag: String, msg: String, throwable: Throwable?) {
        logger?.invoke(priority, tag, msg, throwable)
    }

}
