/*
 * Base for plugin modules: init2 calls the subclass's onInit, skips it once the flag is set, and
 * isInit reports the flag.
 */
package app.plugin.module

import android.app.Application

abstract class PluginModule {

    @Volatile
    private var mInit: Boolean = false

    fun isInit(): Boolean {
        return mInit
    }

    abstract fun onInit(application: Application)

    fun init2(application: Application) {
        if (mInit) return
        mInit = true
        onInit(application)
    }
}
