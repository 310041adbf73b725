package com.torbedor.app.init.http

import android.app.Application
import android.net.Uri
import app.plugin.module.PluginModule
import com.torbedor.app.AppInfo
import com.torbedor.app.log.api.ILog
import com.torbedor.app.net.HttpClientBuilder
import com.torbedor.app.net.api.HttpSignOptions
import com.torbedor.app.net.api.http
import com.torbedor.app.net.buildQuery
import com.torbedor.iReader.plugin.PluginRely

object HttpInit : PluginModule() {

    override fun onInit(app: Application) {
        HttpClientBuilder.setConfig(HttpClientBuilder().apply {
            debug = false
            tag = "eva_net"
            // Only calls slower than 1000 ms get their URL parsed. A parse failure is logged and
            // never reaches the network client.
            useMonitor {
                ILog.i("LinkMonitor", "【${it.index}】Code：${it.responseCode}，耗时：${it.callCost}，url：${it.url}")
                if (it.callCost > 1000) {
                    try {
                        Uri.parse(it.url)
                    } catch (e: Exception) {
                        ILog.e("HttpInit", "NetworkInfoEvent Exception", e)
                    }
                }
            }
        })
    }


    /**
     * 构建http-sign签名
     *
     * @param path           Api接口路径
     * @param bodyData       post数据
     * @param accountInfoSig 账号签名标记
     */
    fun buildSignHeaders(path: String, bodyData: Map<String, String>?, accountInfoSig: String?): Map<String, String> {
        // The same timestamp is both signed and sent in X-SIG-Timestamp, so it is read once.
        // Server time is used when it is available.
        val timestamp = PluginRely.getServerTimeOrPhoneTime().toString()
        //    originString = accountInfoSig  +  "&" + bodys + "&" + path  +  "&"  +   TIMESTAMP
        val builder = StringBuilder()
        builder.append(if (accountInfoSig == null) "" else accountInfoSig)
        builder.append("&")
        // A null or empty body still leaves an empty field, so the two separators stay in place.
        builder.append(buildQuery(bodyData, encode = false) ?: "")
        builder.append("&")
        builder.append(path).append("&").append(timestamp)
        // The signed string is accountInfoSig&body&path&timestamp. For example, with a null sig,
        // body a=1, path /x and timestamp 5, it is "&a=1&/x&5". The server has to rebuild exactly
        // this string, so the field order and the unencoded body must not change.
        val sign = http().sign(HttpSignOptions("RSA-SHA256", builder.toString(), timestamp))
        ILog.i("eva_net_sign", "原始字符：${builder.toString()} 签名：$sign")

        return mapOf(
            "X-AppId" to AppInfo.appId(),
            "X-SIG-Timestamp" to timestamp,
            "X-SIG-Alg" to "RSA-SHA256",
            "X-SIG-Sign" to sign.sign,
            "X-SIG-Ver" to sign.ver,
            "X-SIG-Sec" to sign.sec
        )
    }

}
