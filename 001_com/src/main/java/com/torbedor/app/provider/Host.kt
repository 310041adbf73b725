/*
 * Supplies host-app details behind IHost: the application context, app name, debug flags, version
 * numbers, a channel id, and a set of query parameters built from them. Every call that needs a
 * context goes through getApplicationContext, so ContextUtils must be initialised first or these
 * calls throw.
 */
package com.torbedor.app.provider

import android.content.Context
import com.vellelor.iReaderFree.R
import com.torbedor.app.AppInfo
import com.torbedor.app.host.api.IHost
import com.torbedor.iReader.app.AppDebugSettings
import com.torbedor.utils.APPUtil
import com.torbedor.utils.ContextUtils
import java.io.File

object Host : IHost {
    override fun getApplicationContext(): Context {
        return ContextUtils.getContext() ?: throw Exception("检查是否执行 ContextUtils.init")
    }

    override fun getAppName(): String {
        return getApplicationContext().resources.getString(R.string.app_name)
    }

    override fun getAppNameSample(): String {
        return getAppName()
    }

    override fun getDG(): Int = AppDebugSettings.dg

    override fun isDebug(): Boolean = false

    /**
     * Overwrites the eight keys pc, p2, p3, p4, p24, p25, p29 and p33 and leaves every other key
     * in the map as it is. Reading p2 runs the channel lookup on first use.
     */
    override fun updateUrlParams(params: MutableMap<String, String>) {
        val pc = "10"
        val p2 = getChannelId()
        val p3 = APPUtil.INNER_VERSION_CODE
        val p4 = "501612"
        val p24 = "0"
        val p25 = APPUtil.VERSION_CODE.toString()
        val p29 = AppInfo.getP29()
        val p33 = APPUtil.getPackageName(getApplicationContext())
        params["pc"] = pc
        params["p2"] = p2
        params["p3"] = p3
        params["p4"] = p4
        params["p24"] = p24
        params["p25"] = p25
        params["p29"] = p29
        params["p33"] = p33
    }

    // Channel is read from the installed APK; falls back to the default channel on any failure.
    private val channelIdLazy: Lazy<String> = lazy {
        try {
            val sourceDir = File(ContextUtils.getContext().applicationContext.applicationInfo.sourceDir)
            val info = com.meituan.android.walle.c.a(sourceDir.absolutePath).a()
            info ?: "331002"
        } catch (e: Throwable) {
            "331002"
        }
    }

    override fun getChannelId(): String {
        return channelIdLazy.value
    }

    /**
     * Both version numbers are fixed literals parsed with toInt on each call, separate from the
     * APPUtil values that updateUrlParams sends.
     */
    override fun getVersionCode(): Int {
        return "30041056".toInt();
    }

    override fun getInnerVersion(): Int {
        return "30040056".toInt()
    }

    override fun getVersionName(): String {
        return "2.1.8.2"
    }

}
