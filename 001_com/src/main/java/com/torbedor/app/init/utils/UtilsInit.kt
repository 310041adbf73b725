/*
 * Sets up the shared utility layer when the plugin module initializes. APPUtil gets fixed app
 * identity values plus the host's channel and inner version, a main-looper handler and the
 * application context are registered, the folder name is set before PATH.init, utility logs are
 * forwarded to the reader monitor log, and a one-shot activity callback is attached. The order in
 * onInit matters because later steps read state that earlier steps set.
 */
package com.torbedor.app.init.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.plugin.module.PluginModule
import com.torbedor.app.host.api.host
import com.torbedor.utils.APPUtil
import com.torbedor.utils.AppLifecycleManager
import com.torbedor.utils.ContextUtils
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.PATH
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object UtilsInit : PluginModule() {
    /**
     * Unregisters itself on the first activity creation and clears this field, so it acts only
     * once; all other callbacks do nothing.
     */
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Reaches the application through ContextUtils, which onInit initializes before this
            // callback is registered.
            ContextUtils.getContext().unregisterActivityLifecycleCallbacks(this)
            lifecycleCallbacks = null
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    private fun initLifecycle(application: Application) {
        AppLifecycleManager.getInstance().init(application)
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    private fun configureAppInfo() {
        APPUtil.APPLICATION_ID = "com.dorvadex.ddRead"
        APPUtil.VERSION_CODE = 30041056
        APPUtil.VERSION_NAME = "2.1.8.2"
        APPUtil.IS_DEBUG = false
        // Channel and inner version are read from the host at init time rather than fixed here.
        val appHost = host()
        APPUtil.CUSTOMER_ID = appHost.channelId
        APPUtil.INNER_VERSION_CODE = appHost.innerVersion.toString()
        APPUtil.IS_DG_CONFIG = true
    }

    private fun initLogger() {
        LOG.init(false)
        LOG.setLogMonitor { tag, msg, level ->
            forwardMonitorLog(tag, msg, level)
        }
    }

    private fun forwardMonitorLog(tag: String?, msg: String?, level: LOG.LEVEL?) {
        // DEBUG and ERROR both map to the reader's DEBUG level, and a null level is dropped.
        when (level) {
            LOG.LEVEL.VERBOSE -> com.torbedor.iReader.tools.LOG.monitorLog(tag, msg, com.torbedor.iReader.tools.LOG.LEVEL.VERBOSE)
            LOG.LEVEL.DEBUG, LOG.LEVEL.ERROR -> com.torbedor.iReader.tools.LOG.monitorLog(tag, msg, com.torbedor.iReader.tools.LOG.LEVEL.DEBUG)
            LOG.LEVEL.INFO -> com.torbedor.iReader.tools.LOG.monitorLog(tag, msg, com.torbedor.iReader.tools.LOG.LEVEL.INFO)
            LOG.LEVEL.WARN -> com.torbedor.iReader.tools.LOG.monitorLog(tag, msg, com.torbedor.iReader.tools.LOG.LEVEL.WARN)
            else -> {}
        }
    }

    override fun onInit(app: Application) {
        configureAppInfo()
        HandlerUtil.setCurrentHandler(Handler(Looper.getMainLooper()))
        // Must run before initLifecycle, because the lifecycle callback gets the context from
        // ContextUtils.
        ContextUtils.init(app)
        PATH.FOLDER_NAME = "iReader"
        PATH.init()
        initLogger()
        initLifecycle(app)
        CoroutineScope(Dispatchers.IO).launch {
        }
    }
}
