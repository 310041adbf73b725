/*
 * Declares the HTTP request contract for blacklist and SLS config data; the companion holds one
 * replaceable implementation, starting as RequestProviderImpl, and callers go through its suspend
 * functions.
 */
package com.torbedor.app.tech.trace

/**
 * http请求服务
 */
interface RequestProvider {
    companion object {
        private var provider: RequestProvider? = null

        init {
            provider = RequestProviderImpl()
        }

        fun setProvider(provider: RequestProvider) {
            this.provider = provider
        }

        /**
         * A null provider or a null result from the provider both become an empty map here.
         */
        suspend fun requestBlackList(): Map<String, Int> =
            provider?.requestBlackList() ?: emptyMap()

        suspend fun requestSLSConfig(): SlsConfig? = provider?.requestSLSConfig()
    }


    /**
     * 请求sls config数据
     */
    suspend fun requestSLSConfig(): SlsConfig?

    /**
     * 请求网络接口获取黑名单配置
     */
    suspend fun requestBlackList(): Map<String, Int>?
}
