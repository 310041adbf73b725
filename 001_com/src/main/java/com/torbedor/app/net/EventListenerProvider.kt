/*
 * Collects per-call timing and connection details for OkHttp requests and hands them to a monitor
 * callback. The companion Factory builds one listener per Call, so every field below belongs to a
 * single request. Each OkHttp event stamps SystemClock.uptimeMillis into its own field and copies
 * details such as IP, protocol, byte counts and response code into a LinkMonitor. Nearly every
 * handler first cancels the Call if the coroutine Job attached to its Request was cancelled. When
 * callEnd, callFailed or connectFailed fires, finishMetrics turns the stamps into durations,
 * optionally logs them and passes the LinkMonitor to HttpClientBuilder.reportMonitor.
 */
package com.torbedor.app.net

import android.os.SystemClock
import android.util.Log
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import kotlinx.coroutines.Job
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.Version

/**
 * HTTP 链路监控事件监听器
 * 监听 OkHttp 全链路事件，统计耗时、失败、状态，并统一上报 Monitor
 */
class EventListenerProvider(private val call: Call) : EventListener() {

    /**
     * The companion is itself an EventListener.Factory, so the class can be passed as the listener
     * factory; create returns a fresh instance for each Call, so timestamps never mix between
     * requests.
     */
    companion object Factory : EventListener.Factory {
        override fun create(call: Call): EventListener {
            return EventListenerProvider(call)
        }
    }

    /**
     * Filled field by field as events arrive and reported as one object; it is never reset, so at
     * report time it holds whatever the events so far have written.
     */
    private val metrics = LinkMonitor()

    // ========================= 基础信息 =========================

    // 全局请求开始时间戳（毫秒）
    private var callStartTime = 0L

    /**
     * Each stamp stays 0 until its event fires, and elapsed treats a 0 start as a phase that never
     * happened, so a call on a reused pooled connection reports 0 for DNS.
     */
    private var dnsStartTime = 0L
    private var dnsEndTime = 0L

    // ========================= 连接相关 =========================
    private var connectStartTime = 0L
    private var secureConnectStartTime = 0L
    private var secureConnectEndTime = 0L
    private var connectEndTime = 0L

    // ========================= 请求相关 =========================
    private var requestHeadersStartTime = 0L
    private var requestHeadersEndTime = 0L
    private var requestBodyStartTime = 0L
    private var requestBodyEndTime = 0L

    // ========================= 响应相关 =========================
    private var responseHeadersStartTime = 0L
    private var responseHeadersEndTime = 0L
    private var responseBodyStartTime = 0L
    private var responseBodyEndTime = 0L

    // ========================= 全流程 =========================
    private var callEndTime = 0L

    // ========================= 计算所有耗时 =========================
    private fun computeDurations() {

        // 连接相关
        metrics.dnsCost = elapsed(dnsStartTime, dnsEndTime)
        // TCP time runs from connect start to the start of the TLS handshake, and TLS time covers
        // only the handshake, so both lie inside connectTotalCost.
        metrics.tcpCost = elapsed(connectStartTime, secureConnectStartTime)
        metrics.tlsCost = elapsed(secureConnectStartTime, secureConnectEndTime)
        // An end stamp of 0 falls back to callEndTime in elapsed: connectStart 1000, no connectEnd
        // and a call ending at 1400 gives connectTotalCost 400.
        metrics.connectTotalCost = elapsed(connectStartTime, connectEndTime)

        // 请求相关
        metrics.requestHeaderCost = elapsed(requestHeadersStartTime, requestHeadersEndTime)
        metrics.requestBodyCost = elapsed(requestBodyStartTime, requestBodyEndTime)
        // The request and response totals add the header and body phases rather than spanning
        // first start to last end, so gaps between phases are left out: headers 5 ms plus body 20
        // ms gives 25.
        metrics.requestTotalCost = metrics.requestHeaderCost + metrics.requestBodyCost

        // 响应相关
        metrics.responseHeaderCost = elapsed(responseHeadersStartTime, responseHeadersEndTime)
        metrics.responseBodyCost = elapsed(responseBodyStartTime, responseBodyEndTime)
        metrics.responseTotalCost = metrics.responseHeaderCost + metrics.responseBodyCost

        // 全流程
        metrics.callCost = elapsed(callStartTime, callEndTime)
    }

    /**
     * 计算耗时（毫秒）
     */
    private fun elapsed(start: Long, end: Long) =
        if (start == 0L) 0L else (if (end == 0L) callEndTime else end) - start
    /**
     * 任务取消检测
     */
    private fun cancelIfJobCancelled() {
        // Reads the Job stored on the Request through OkHttpBuilder's extensions. The isCanceled
        // check keeps an already cancelled Call from being cancelled again, so the request is
        // stopped at its next event after its coroutine is cancelled.
        val job = with(OkHttpBuilder) { getRequest().getRequestJob() }
        if (job?.isCancelled == true && !call.isCanceled()) {
            call.cancel()
        }
    }
    private fun getRequest(): Request {
        return call.request()
    }
    /**
     * This id prefixes every log line and becomes metrics.index, so the logs and the report of one
     * call can be matched.
     */
    private fun getCallId(): Int {
        return with(OkHttpBuilder) { getRequest().getRequestId() }
    }
    private fun getJob(): Job? {
        return with(OkHttpBuilder) { getRequest().getRequestJob() }
    }
    /**
     * 输出日志
     */
    private fun logEvent(msg: String) {
        HttpClientBuilder.log(
            priority = Log.INFO,
            tag = HttpClientBuilder.getTag(),
            msg = "【${getCallId()}】$msg"
        )
    }

    /**
     * 获取真实时间（开机时间，不会受手动改时间影响）
     */
    private fun now() = SystemClock.uptimeMillis()

    override fun callEnd(call: Call) {
        // Stamping the end before finishMetrics lets elapsed close any phase whose end event never
        // arrived.
        callEndTime = now()

        // 日志：请求结束
        if (HttpClientBuilder.isEnabled()) logEvent("callEnd")

        finishMetrics()
    }

    /**
     * Uses the same stamping and reporting as callEnd, with the exception's full stack trace added
     * to the log.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        callEndTime = now()

        // 日志：请求失败
        if (HttpClientBuilder.isEnabled()) logEvent("callFailed : error=${Log.getStackTraceString(ioe)}")

        finishMetrics()
    }

    override fun callStart(call: Call) {
        cancelIfJobCancelled()

        callStartTime = now()
        metrics.index = getCallId()
        // Version.userAgent is OkHttp's own library agent string, not any User-Agent header the
        // Request carries.
        metrics.ua = Version.userAgent()
        metrics.url = getRequest().url().toString()
        metrics.requestMethod = getRequest().method()
        metrics.isHttps = getRequest().isHttps

        // 日志：请求开始

        if (HttpClientBuilder.isEnabled()) logEvent("callStart : ${describeRequest(getRequest())}")

    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        cancelIfJobCancelled()

        connectEndTime = now()
        metrics.protocol = protocol?.toString().orEmpty()

        // 日志：连接完成

        if (HttpClientBuilder.isEnabled()) logEvent("connectEnd : inetSocketAddress=$inetSocketAddress ; proxy=$proxy ; protocol=$protocol")

    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        cancelIfJobCancelled()

        // callEndTime is stamped here while the call may still go on, so durations still open,
        // such as connectTotalCost, end at the moment this connect attempt failed.
        callEndTime = now()
        metrics.protocol = protocol?.toString().orEmpty()

        // 日志：连接失败
        if (HttpClientBuilder.isEnabled()) logEvent("connectFailed : inetSocketAddress=$inetSocketAddress ; proxy=$proxy ; protocol=$protocol" +
                " ; error=${Log.getStackTraceString(ioe)}")

        // Reports at the connect failure itself; a later callEnd or callFailed on the same
        // listener runs finishMetrics again with the same LinkMonitor.
        finishMetrics()
    }

    override fun connectStart(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy
    ) {
        cancelIfJobCancelled()

        connectStartTime = now()
        // Records the address actually dialled, which can be one of several in dnsResult; a later
        // connectStart on the same call overwrites it.
        metrics.ip = inetSocketAddress.address.hostAddress
        metrics.port = inetSocketAddress.port.toString()
        // Any HTTP or SOCKS proxy counts as a proxy; only Proxy.Type.DIRECT gives false.
        metrics.isProxy = proxy.type() != Proxy.Type.DIRECT

        // 日志：开始建立TCP连接

        if (HttpClientBuilder.isEnabled()) logEvent("connectStart : inetSocketAddress=$inetSocketAddress ; proxy=$proxy")

    }

    /**
     * Acquire and release only log and stamp nothing, so a pooled connection adds no connect time.
     */
    override fun connectionAcquired(call: Call, connection: Connection) {
        cancelIfJobCancelled()

        // 日志：连接已建立并获取
        if (HttpClientBuilder.isEnabled()) logEvent("connectionAcquired : connection=$connection")
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        cancelIfJobCancelled()

        // 日志：连接释放，空闲，可复用
        if (HttpClientBuilder.isEnabled()) logEvent("connectionReleased : connection=$connection")
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: MutableList<InetAddress>) {
        cancelIfJobCancelled()

        dnsEndTime = now()
        metrics.dnsResult = inetAddressList.toString()

        // 日志：DNS解析完成
        if (HttpClientBuilder.isEnabled()) logEvent("dnsEnd : domainName = $domainName ; inetAddressList = $inetAddressList")

    }

    override fun dnsStart(call: Call, domainName: String) {
        cancelIfJobCancelled()

        dnsStartTime = now()
        // 日志：开始DNS解析
        if (HttpClientBuilder.isEnabled()) logEvent("dnsStart : domainName = $domainName")

    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        cancelIfJobCancelled()

        requestBodyEndTime = now()
        metrics.requestBodyByteCount = byteCount

        // 日志：请求Body发送完成

        if (HttpClientBuilder.isEnabled()) logEvent("requestBodyEnd : byteCount=$byteCount")

    }

    override fun requestBodyStart(call: Call) {
        cancelIfJobCancelled()

        requestBodyStartTime = now()

        // 日志：开始发送请求Body
        if (HttpClientBuilder.isEnabled()) logEvent("requestBodyStart")

    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        cancelIfJobCancelled()

        requestHeadersEndTime = now()

        // 日志：请求Header发送完成
        if (HttpClientBuilder.isEnabled()) logEvent("requestHeadersEnd\nRequest.Header：${request.headers()}")
    }

    override fun requestHeadersStart(call: Call) {
        cancelIfJobCancelled()

        requestHeadersStartTime = now()

        // 日志：开始发送请求Header
        if (HttpClientBuilder.isEnabled()) logEvent("requestHeadersStart")

    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        cancelIfJobCancelled()

        responseBodyEndTime = now()
        metrics.responseBodyByteCount = byteCount

        // 日志：Response Body 读取完成

        if (HttpClientBuilder.isEnabled()) logEvent("responseBodyEnd : $byteCount")
    }

    override fun responseBodyStart(call: Call) {
        cancelIfJobCancelled()

        responseBodyStartTime = now()

        // 日志：开始读取Response Body
        if (HttpClientBuilder.isEnabled()) logEvent("responseBodyStart")
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        cancelIfJobCancelled()

        responseHeadersEndTime = now()
        metrics.responseCode = response.code()

        // 日志：Response Header读取完成

        if (HttpClientBuilder.isEnabled()) logEvent(
            "responseHeadersEnd\nResponseCode：${metrics.responseCode}" +
                    "\nResponseHeader：${response.headers()}"
        )

    }

    override fun responseHeadersStart(call: Call) {
        cancelIfJobCancelled()

        responseHeadersStartTime = now()
        // 日志：开始读取Response Header
        if (HttpClientBuilder.isEnabled()) logEvent("responseHeadersStart")
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        cancelIfJobCancelled()

        secureConnectEndTime = now()

        // A null handshake leaves an empty string; otherwise only the cipher suite and TLS version
        // are kept, joined as cipherSuite=…;tlsVersion=….
        metrics.tlsHandshakeInfo = handshake?.let {"cipherSuite=${it.cipherSuite()};tlsVersion=${it.tlsVersion()}"}.orEmpty()

        // 日志：https加密握手完成
        if (HttpClientBuilder.isEnabled()) logEvent("secureConnectEnd : handshake=$handshake")
    }

    override fun secureConnectStart(call: Call) {
        cancelIfJobCancelled()

        secureConnectStartTime = now()

        // 日志：https加密握手开始
        if (HttpClientBuilder.isEnabled()) logEvent("secureConnectStart")
    }

    /**
     * 计算耗时 + 上报监控
     */
    private fun finishMetrics() {

        // Durations must be computed before logging and reporting, because until then the
        // LinkMonitor holds only the raw fields.
        computeDurations()

        // 单独Log
        if (HttpClientBuilder.isEnabled()) { logEvent(metrics.toString()) }
        // 监控上报
        HttpClientBuilder.reportMonitor(metrics)

    }
}
