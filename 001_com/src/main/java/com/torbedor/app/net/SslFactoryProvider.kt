package com.torbedor.app.net

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** The system's trust manager, for clients that set their own socket factory. */
object TrustManagerHolder {
    /**
     * Built on first use and kept for the process.
     */
    val trustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore means the system's default certificate authorities.
        factory.init(null as KeyStore?)
        // first() throws when the platform has no X509 trust manager.
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }
}

/**
 * The socket factory of the Kotlin HTTP client: TLS with the system's trust manager. Null when the
 * platform cannot make one; OkHttp then uses its own default.
 */
object SslFactoryProvider {
    /**
     * Built once; a failure is kept as null and not retried.
     */
    private val factory: SSLSocketFactory? by lazy {
        try {
            val context = SSLContext.getInstance("TLS")
            // No key managers means no client certificate; null randomness takes the default.
            context.init(null, arrayOf(TrustManagerHolder.trustManager), null)
            context.socketFactory
        } catch (e: Exception) {
            null
        }
    }

    fun get(): SSLSocketFactory? = factory
}
