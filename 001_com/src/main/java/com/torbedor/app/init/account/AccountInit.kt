/*
 * Plugin module setup that makes sure key-value storage is initialized before the account service
 * starts, then initializes HTTP only if no other module has done so yet.
 */
package com.torbedor.app.init.account

import android.app.Application
import app.init.KVStorageInit
import app.plugin.module.PluginModule
import com.torbedor.app.account.api.account
import com.torbedor.app.init.http.HttpInit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 账号模块初始化。
 */
object AccountInit : PluginModule() {
    override fun onInit(app: Application) {
        if (!KVStorageInit.isInit()) {
            KVStorageInit.init2(app)
        }
        // Called only after the storage check above, so storage is ready by this point.
        account().init()
        if (!HttpInit.isInit()) {
            HttpInit.init2(app)
        }

        GlobalScope.launch(Dispatchers.IO) {
        }
    }
}
