/*
 * Configures the shared SlsTechTraceReporter for tech-trace logging. The init method sets the log
 * listener, a fixed block of device and app properties, a per-event properties provider and a
 * request provider. It then calls reporter.init with a result logger and a config override, and
 * finally hands the reporter a single-thread scheduled executor. Device properties are computed
 * once, while event_index and version_code are rebuilt for every event. The request provider
 * returns no remote config and no blacklist entries.
 */
package com.torbedor.sls

import android.content.Context
import android.os.Build
import com.vellelor.iReaderFree.R
import com.torbedor.analytics.util.DeviceUtils
import com.torbedor.app.tech.trace.RequestProvider
import com.torbedor.app.tech.trace.SlsConfig
import com.torbedor.app.tech.trace.SlsTechTraceReporter
import com.torbedor.iReader.app.AppDebugSettings
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.tools.LOG
import com.torbedor.sls.util.JsonParams
import com.torbedor.sls.util.lib
import com.torbedor.sls.util.project
import com.torbedor.sls.util.sessionId
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

object Sls {

    //日志TAG
    const val TAG = ""

    /**
     * Each call creates a fresh event counter and a new executor and registers the listeners
     * again, so a second call restarts event_index at 1.
     */
    fun init(context: Context) {
        val reporter = SlsTechTraceReporter
        reporter.setLogListener { message -> LOG.E(TAG, message) }
        // These values are read once here and are not refreshed later.
        reporter.setPublicProperties(JSONObject().apply {
            JsonParams.putString(this, "session_id", sessionId())
            JsonParams.putString(this, "project", project())
            JsonParams.putString(this, "manufacturer", DeviceUtils.getManufacturer())
            JsonParams.putString(this, "model", DeviceUtils.getModel())
            JsonParams.putString(this, "os", DeviceUtils.getOS())
            JsonParams.putString(this, "os_version", Build.VERSION.RELEASE)
            JsonParams.putString(this, "lib", lib())
            JsonParams.putString(this, "lib_version", "1.0.10")
            JsonParams.putString(this, "channel_id", Device.CHANNEL_ID)
            JsonParams.putString(this, "app_platform", "")
            JsonParams.putString(this, "inner_version", Device.APP_UPDATE_VERSION)
            JsonParams.putString(this, "version_code", DeviceInfor.getAppVersionCode(context).toString())
            JsonParams.putString(this, "app_version", DeviceInfor.getAppVersionName())
            JsonParams.putString(this, "app_name", context.resources.getString(R.string.app_name))
            JsonParams.putString(this, "package_name", DeviceInfor.getAppId())
            JsonParams.putString(this, "app_id", Device.APP_ID)
            JsonParams.putString(this, "brand", Build.BRAND)
            // The device size is read as a two-element array, with index 0 as width and index 1 as
            // height.
            DeviceUtils.getDeviceSize(context).run {
                JsonParams.putInt(this@apply, "screen_width", this[0])
                JsonParams.putInt(this@apply, "screen_height", this[1])
            }
        })
        // This counter is shared by all events from this reporter. It starts at 0, so the first
        // event gets 1 and the next gets 2, and AtomicLong keeps the numbers unique across
        // threads.
        val eventIndex = AtomicLong()
        reporter.setPropertiesProvider {
            JSONObject().apply {
                put("event_index", eventIndex.incrementAndGet())
                // Each event carries version_code as a number, while the public properties hold it
                // as a string.
                put("version_code", DeviceInfor.getAppVersionCode(context))
            }
        }
        reporter.setRequestProvider(DefaultRequestProvider())
        // Upload results are forwarded to logResult. The config listener runs with a receiver
        // supplied by the reporter, since setTopic, setProject and setLogstore are called without
        // qualification.
        reporter.init(context = context, logResultListener = { resultCode, reqId, errorMessage, logBytes, compressedBytes ->
            logResult(resultCode, reqId, errorMessage, logBytes, compressedBytes)
        }, configListener = {
            if (AppDebugSettings.ENV != 3) {
                // For every ENV other than 3, topic, project and logstore are overridden; with ENV
                // 3 the reporter's own config is left as is.
                setTopic("Dj_topic")
                setProject("")
                setLogstore("")
            }
        })

        // With a single thread, the reporter's tasks never run concurrently with each other.
        val executor = Executors.newSingleThreadScheduledExecutor()
        reporter.setThreadPool(executor)
    }

    //请求参数提供者
    private class DefaultRequestProvider : RequestProvider {

        /**
         * Returns null, so no remote SlsConfig is supplied from here.
         */
        override suspend fun requestSLSConfig(): SlsConfig? = null

        /**
         * Returns a new empty map on each call, so no blacklist entries are supplied.
         */
        override suspend fun requestBlackList(): Map<String, Int> = LinkedHashMap()
    }

    /**
     * Every result is logged at error level whatever its code, so successful uploads also appear
     * in the error log.
     */
    private fun logResult(resultCode: Int, reqId: String?, errorMessage: String?, logBytes: Int, compressedBytes: Int) {
        LOG.E(TAG, "resultCode: $resultCode, reqId: $reqId, errorMessage: $errorMessage, logBytes: $logBytes, compressedBytes: $compressedBytes")
    }
}
