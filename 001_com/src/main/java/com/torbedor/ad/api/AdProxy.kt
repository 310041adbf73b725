package com.torbedor.ad.api

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.module.proxy.AdProxy as ModuleAdProxy

/**
 * The ad entry of the short-drama code. Commands go through the ad module's proxy, which answers
 * "no ad" while the ad plugin is not loaded. Position managers come from the ad plugin only, so
 * without it there is none and the callers keep their no-ad path.
 */
object AdProxy {

    /**
     * The getter asks ProxyFactory on every access, so a plugin loaded later is used. While the
     * proxy is null, transact gives null.
     */
    private val proxy: ModuleAdProxy?
        get() = ProxyFactory.createProxy(ModuleAdProxy::class.java)

    fun transact(bundle: Bundle, callback: Callback?): Bundle? = proxy?.transact(bundle, callback)

    /**
     * The manager of the position named by the bundle's "adPos", or null without the ad plugin.
     */
    fun <T : IAdPosManager> getAdPosManager(
        activity: Activity,
        container: ViewGroup?,
        bundle: Bundle,
        callback: Callback?
    ): T? {
        return null
    }
}
