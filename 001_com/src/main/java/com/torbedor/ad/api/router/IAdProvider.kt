package com.torbedor.ad.api.router

/**
 * The router provider of the ad plugin. init names the plugin the ad module is loaded from.
 */
interface IAdProvider {

    companion object {
        @Volatile
        var pluginName: String? = null
            private set

        @JvmStatic
        fun init(pluginName: String) {
            this.pluginName = pluginName
        }
    }
}
