package com.torbedor.app.net.api

import java.lang.reflect.Type

/** The HTTP facade: hosts, JSON parsing, signing, and the common URL parameters. */
interface IHttp {

    /** The app's service hosts. */
    enum class Host {
        /**
         * Each value picks a base address through getHostPath, where PHP is the default when no
         * host is given.
         */
        PHP, UC, UC_API, CPS, CLOUD, H5
    }

    /** The base address of a host, without a trailing slash. */
    fun getHostPath(host: Host = Host.PHP): String

    /** Parses JSON into the type; null when the text does not parse. */
    fun <T> parseObject(text: String?, type: Type): T?

    /** Signs the text with the installed signer; without one the signature is empty. */
    fun sign(options: HttpSignOptions): HttpSignResult

    /** The account or device parameters of the URLs changed. */
    fun notifyUrlParams()

    /** The times the URL parameters changed since start. */
    fun urlParamsVersion(): Int
}
