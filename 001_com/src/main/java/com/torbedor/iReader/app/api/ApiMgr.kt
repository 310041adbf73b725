/*
 * A process-wide registry that maps an interface class to its implementation; it registers itself
 * under IMgr when created, and looking up an unregistered class returns null.
 */
package com.torbedor.iReader.app.api

import com.dj.api.api.IMgr

object ApiMgr : IMgr {

    private val apis = HashMap<Class<*>, Any>()

    init {
        set(IMgr::class.java, this)
    }

    override fun <Api : Any> get(cls: Class<Api>): Api? {
        return apis[cls] as Api?
    }

    override fun <Api : Any> set(cls: Class<Api>, api: Api) {
        apis[cls] = api
    }

    override fun getVersion(): Int {
        return 30041056
    }
}
