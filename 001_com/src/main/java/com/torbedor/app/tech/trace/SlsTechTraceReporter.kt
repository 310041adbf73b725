package com.torbedor.app.tech.trace

import android.content.Context
import com.google.gson.Gson
import com.torbedor.app.tech.trace.api.AbsTechTrace
import org.json.JSONObject
import java.util.concurrent.ScheduledExecutorService

/**
 * Sends the tech traces (AbsTechTrace) with the public properties of the app and the per-event
 * properties. Once init has run it is the traces' reporter. This build has no log-service client,
 * so a trace is built, shown to the log listener and then dropped; logResultListener is told
 * nothing was sent.
 */
object SlsTechTraceReporter : AbsTechTrace.Reporter {

    private val gson = Gson()
    private var logListener: ((String) -> Unit)? = null
    private var publicProperties: JSONObject = JSONObject()
    private var propertiesProvider: (() -> JSONObject)? = null
    private var requestProvider: RequestProvider? = null
    private var threadPool: ScheduledExecutorService? = null
    private var logResultListener: ((Int, String?, String?, Int, Int) -> Unit)? = null
    private val config = SlsConfig()

    /** Result code of a trace that was not sent. */
    const val RESULT_NOT_SENT = -1

    fun setLogListener(listener: (String) -> Unit) {
        logListener = listener
    }

    fun setPublicProperties(properties: JSONObject) {
        publicProperties = properties
    }

    fun setPropertiesProvider(provider: () -> JSONObject) {
        propertiesProvider = provider
    }

    fun setRequestProvider(provider: RequestProvider) {
        requestProvider = provider
        // Also installed as the shared RequestProvider, not only kept here.
        RequestProvider.setProvider(provider)
    }

    fun setThreadPool(pool: ScheduledExecutorService) {
        threadPool = pool
    }

    fun init(
        context: Context,
        logResultListener: (Int, String?, String?, Int, Int) -> Unit,
        configListener: SlsConfig.() -> Unit
    ) {
        this.logResultListener = logResultListener
        // The listener fills the config before the reporter registers, so the first reported trace
        // already carries its topic.
        config.configListener()
        AbsTechTrace.registerReporter(this)
    }

    fun log(tag: String = "SlsTechTrace", message: String) {
        logListener?.invoke("[$tag] $message")
    }

    override fun report(trace: AbsTechTrace, flush: Boolean) {
        val task = Runnable {
            // A trace that Gson cannot turn into an object still goes out, with only the event
            // name and the properties.
            val json = try {
                JSONObject(gson.toJson(trace))
            } catch (e: Exception) {
                JSONObject()
            }
            json.put("event", trace.eventName)
            // The order of the puts matters: public properties override trace fields of the same
            // name, and per-event properties override both.
            val keys = publicProperties.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                json.put(key, publicProperties.opt(key))
            }
            // The provider is called once per trace, on the thread that runs the task.
            propertiesProvider?.invoke()?.let { extra ->
                val extraKeys = extra.keys()
                while (extraKeys.hasNext()) {
                    val key = extraKeys.next()
                    json.put(key, extra.opt(key))
                }
            }
            config.topic?.let { json.put("__topic__", it) }
            log(message = json.toString())
            // The size is the character count of the JSON text, not its byte count.
            val size = json.toString().length
            logResultListener?.invoke(RESULT_NOT_SENT, null, "no log service client", size, 0)
        }
        val pool = threadPool
        // With no pool set, the work runs on the caller's thread.
        if (pool != null) pool.execute(task) else task.run()
    }
}
