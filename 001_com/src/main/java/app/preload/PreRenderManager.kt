/*
 * Pre-renders video sources near the playback position, giving each vid one PreRenderController
 * that creates its engine through the shared EngineCache. Requests are queued onto an executor,
 * where preloadNow starts the controller and then trims the cache and the controller map around
 * the current vid set by the caller. strategyManager supplies source indexes and receives per-vid
 * render results from fetchEngine. Without init the index provider is null, so every provider
 * index reads as zero and provider-based trimming removes nothing.
 */
package app.preload

import android.content.Context
import android.util.Log
import com.bytedance.playerkit.player.volcengine.preload.MyStrategyManager
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.preRender.PreRenderController
import com.ss.ttvideoengine.preRender.PreRenderListener
import com.ss.ttvideoengine.source.Source
import com.ss.ttvideoengine.utils.Error
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import kotlin.math.abs

class PreRenderManager(private var strategyManager: MyStrategyManager) {

    private val controllers = ConcurrentHashMap<String, PreRenderController>()

    /**
     * Volatile because setCurrentVid writes it on the caller's thread while preloadNow reads it on
     * the executor thread.
     */
    @Volatile
    private var currentVid: String = ""

    private var appContext: Context? = null
    private var indexProvider: EngineCache.IndexProvider? = null
    private var executor: ScheduledExecutorService? = null

    private var engineCache = EngineCache()

    private var preloadRange: Int = 2

    /**
     * Does nothing until the strategy has a source, and a vid missing from sourcesIndex counts as
     * index 0. With playIndex 4 and a range of 2, indexes 2 to 6 are preloaded and index 7 is
     * skipped.
     */
    fun preloadIfNear(source: Source) {
        if (strategyManager.source == null) return
        val currentIndex = strategyManager.playIndex
        val index = strategyManager.sourcesIndex[source.vid()] ?: 0
        if (abs(currentIndex - index) <= preloadRange) {
            preload(source)
        }
    }

    fun preload(source: Source) {
        val currentIndex = strategyManager.sourcesIndex[source.vid()] ?: 0
        // Captures the current vid's index at call time; preloadNow uses it as the reference for
        // its far-ahead check.
        val preloadIndex = strategyManager.sourcesIndex[currentVid] ?: 0
        // A vid that already has a controller is skipped. Two quick calls can both be queued,
        // so this is checked again on the executor.
        if (controllers.containsKey(source.vid())) {
            return
        }
        execute {
            preloadNow(source, preloadIndex)
        }
    }

    private fun preloadNow(source: Source, currentVidIndex: Int) {
        if (controllers.containsKey(source.vid())) {
            return
        }
        val targetIndex = strategyManager.sourcesIndex[source.vid()] ?: 0
        val preloadIndex = strategyManager.sourcesIndex[currentVid] ?: 0
        val controller = PreRenderController(engineCache)
        controller.setListener(object : PreRenderListener {
            override fun onPreRenderStart(engine: TTVideoEngine?, source: Source?) {
                Log.e("rmoss", "首帧 onPreRenderStart2:" + source?.vid())
            }

            override fun onPreRenderSuccess(engine: TTVideoEngine?, source: Source?) {
                Log.e("rmoss", " 首帧 onPreRenderSuccess:" + source?.vid())
            }

            override fun onPreRenderError(
                engine: TTVideoEngine?,
                source: Source?,
                errorType: Int,
                error: Error?
            ) {
                Log.e("rmoss", "首帧 onPreRenderError:" + source?.vid())
                // When an engine is given, it is released and dropped from the cache so
                // fetchEngine cannot return it. The controller is always removed, so a later
                // preload may retry this vid.
                if (engine != null) {
                    engine.release()
                    engineCache.removeEngine(source?.vid())
                }
                stopController(source)
            }
        })
        controller.setSource(source)
        controller.start()
        Log.e("rmoss", "sControllers rmossadd :" + source.vid())
        controllers[source.vid()] = controller
        engineCache.trimEngines(currentVid)
        // ConcurrentHashMap allows removal while iterating, and the controller just added is
        // checked as well. With a provider index of 5 for the current vid, entries at index 3 or
        // lower are removed.
        for (entry in controllers.entries) {
            val targetIndex = indexProvider?.getIndex(entry.key) ?: 0
            val currentIndex = indexProvider?.getIndex(currentVid) ?: 0
            if (currentIndex > targetIndex + 1) {
                releaseEngine(entry.key)?.releaseAsync()
                Log.e("rmoss", "sControllers rmossremove :" + source.vid())
                controllers.remove(entry.key)?.stop()
                continue
            }

            // With currentVidIndex 5, entries whose provider index is 9 or higher are removed,
            // while index 8 is kept.
            if (currentVidIndex < targetIndex && abs(targetIndex - currentVidIndex) > 3) {
                releaseEngine(entry.key)?.releaseAsync()
                controllers.remove(entry.key)?.stop()
            }
        }
    }

    fun stopController(source: Source?) {
        controllers.remove(source?.vid())?.stop()
    }

    fun cancelAll() {
        strategyManager.renderSuccess.clear()
        engineCache.releaseAll()
        for (controller in controllers.values) {
            controller.stop()
        }
        controllers.clear()
    }

    /**
     * The engine stays cached after this lookup. renderSuccess records whether a pre-rendered
     * engine existed for the vid.
     */
    fun fetchEngine(vid: String): TTVideoEngine? {
        val cached = engineCache.getEngine(vid)
        if (cached != null) {
            strategyManager.renderSuccess[vid] = true
        } else {
            strategyManager.renderSuccess[vid] = false
        }
        return cached
    }

    /**
     * A single provider serves both controller pruning here and engine trimming in the cache.
     */
    fun init(context: Context, onCreateEngine: EngineCache.IndexProvider) {
        this.appContext = context.applicationContext
        engineCache.init(context, onCreateEngine)
        this.indexProvider = onCreateEngine
    }

    fun clearState() {

    }

    fun getCurrentVid(): String = currentVid

    fun setCurrentVid(vid: String) {
        this.currentVid = vid
    }

    fun getExecutor(): ScheduledExecutorService? = executor

    fun getIndexProvider(): EngineCache.IndexProvider? = indexProvider

    fun setExecutor(executor: ScheduledExecutorService?) {
        this.executor = executor
    }

    fun setIndexProvider(provider: EngineCache.IndexProvider?) {
        this.indexProvider = provider
    }

    fun releaseEngine(vid: String): TTVideoEngine? {
        controllers.remove(vid)?.stop()
        return engineCache.removeEngine(vid)
    }

    /**
     * Synchronized so that racing first calls create only one executor. The lazily created
     * executor is single-threaded, so queued preloadNow calls run one at a time.
     */
    @Synchronized
    fun execute(r: Runnable?) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor()
        }
        executor!!.execute(r)
    }

}
