/*
 * Registers a plugin module whose init hook hands the Application to KVStorage.
 */
package app.init

import android.app.Application
import app.plugin.module.PluginModule
import com.torbedor.mmkvstore.KVStorage

object KVStorageInit : PluginModule() {
    override fun onInit(app: Application) {
        KVStorage.init(app)
    }
}
