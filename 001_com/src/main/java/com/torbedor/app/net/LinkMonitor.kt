package com.torbedor.app.net

/**
 * Http 链路监控
 */
data class LinkMonitor(
    var netType: String = "", //网络类型
    var index: Int = 0,  //Index
    var ua: String = "",   //UA
    var url: String = "",  //URL
    var requestMethod: String = "", //请求方法
    var isHttps: Boolean = false,  //是否Https
    var ip: String = "", //请求IP
    var port: String = "", //请求端口
    var isProxy: Boolean = false, //是否代理
    var protocol: String = "", //协议
    var dnsResult: String = "", //DNS解析结果
    var tlsHandshakeInfo: String = "", //Https握手情况
    var requestBodyByteCount: Long = 0, //请求包大小
    var responseBodyByteCount: Long = 0, //响应包大小
    var responseCode: Int = 0, //响应码
    var dnsCost: Long = 0, //DNS耗时
    var tcpCost: Long = 0,  //TCP 连接耗时
    var tlsCost: Long = 0,   //TLS 耗时
    var connectTotalCost: Long = 0,  //连接总耗时
    var requestHeaderCost: Long = 0,  //请求包头耗时
    var requestBodyCost: Long = 0,     //请求包体耗时
    var requestTotalCost: Long = 0,  //包请求总耗时
    var responseHeaderCost: Long = 0,  //响应包头耗时
    var responseBodyCost: Long = 0,  //响应包体耗时
    var responseTotalCost: Long = 0,  //包响应总耗时
    var callCost: Long = 0  //总耗时
)
