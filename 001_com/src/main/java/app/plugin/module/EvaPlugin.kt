/*
 * Plugin module whose first init brings up the utils, key-value storage, HTTP and account
 * services, then initialises the ad provider with a fixed key. initRouter is separate from that
 * path. It hooks the Router so that plugin class lookups resolve to the application's plugin class
 * loader.
 */
package app.plugin.module

import android.app.Application
import android.content.Context
import app.init.KVStorageInit
import com.torbedor.ad.api.router.IAdProvider
import com.torbedor.app.init.account.AccountInit
import com.torbedor.app.init.http.HttpInit
import com.torbedor.app.init.utils.UtilsInit
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Modules
import com.torbedor.router.api.Router
import com.torbedor.router.api.RouterPluginCallBack

@Module("eva")
@Modules(["image", "net", "eva"])
object EvaPlugin : PluginModule() {

    override fun onInit(application: Application) {
        UtilsInit.init2(application)
        KVStorageInit.init2(application)
        HttpInit.init2(application)
        AccountInit.init2(application)

        IAdProvider.init("plugin_ad_ixdatra_eva")
    }

    fun initRouter(application: Application, base: Context) {
        Router.getInstance().init(application, object : RouterPluginCallBack {
            override fun fetchClassLoaderByName(pluginName: String?): ClassLoader? {
                // pluginName is ignored, so every plugin name gets the same loader.
                return IreaderApplication.getInstance().pluginClassLoader
            }

            override fun onSavePluginPage(className: String, path: String) {
            }

        })
    }
}
