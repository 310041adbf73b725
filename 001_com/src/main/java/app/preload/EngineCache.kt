/*
 * Holds the TTVideoEngine instances created for pre-rendering, keyed by vid, and acts as the
 * engine factory that a pre-render controller calls. Engines enter only through createEngine. They
 * leave through removeEngine, trimEngines or releaseAll. The index provider set by init decides
 * which engines trimEngines keeps.
 */
package app.preload

import android.content.Context
import com.bytedance.playerkit.player.volcengine.createPreRenderEngine
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.preRender.EngineFactory
import com.ss.ttvideoengine.source.Source
import com.ss.ttvideoengine.strategy.source.StrategySource
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * 引擎缓存管理器，负责缓存和管理 TTVideoEngine 实例，支持按 VID 存取、释放和异步销毁。
 */
class EngineCache : EngineFactory {
    private val engines = ConcurrentHashMap<String, TTVideoEngine>()
    private var indexProvider: IndexProvider? = null
    private var appContext: Context? = null

    fun getEngine(vid: String?): TTVideoEngine? {
        return engines[vid]
    }

    fun onPlay(vid: String) {
    }


    /**
     * Skips trimming while three or fewer engines are cached. Otherwise, with a target index of 5,
     * engines at index 3 or lower and at 9 or higher are removed and released asynchronously.
     * Without a provider every index is 0, so nothing is removed.
     */
    fun trimEngines(vid: String) {
        if (engines.size <= 3) return
        for (entry in engines.entries) {
            val targetIndex = indexProvider?.getIndex(vid) ?: 0
            val currentIndex = indexProvider?.getIndex(entry.key) ?: 0
            if (targetIndex > currentIndex + 1) {
                removeEngine(entry.key)?.releaseAsync()
                continue
            }

            if (targetIndex < currentIndex && abs(currentIndex - targetIndex) > 3) {
                removeEngine(entry.key)?.releaseAsync()
            }
        }
    }

    fun releaseAll() {
        for (engine in engines.values) {
            engine.releaseAsync()
        }
        engines.clear()
    }

    fun removeEngine(vid: String?): TTVideoEngine? {
        return engines.remove(vid)
    }

    fun init(context: Context?, onCreateEngine: IndexProvider) {
        this.appContext = context
        indexProvider = onCreateEngine
    }

    /**
     * Only a StrategySource gets an engine. A successfully created engine is stored under the
     * source's vid and replaces any existing entry for that vid.
     */
    override fun createEngine(source: Source?): TTVideoEngine? {
        if (source !is StrategySource) return null
        val player = createPreRenderEngine(source)
        if (player != null) {
            player.setIntOption(100, 0)
            engines[source.vid()] = player
        }
        return player
    }

    interface IndexProvider {
        fun getIndex(vid: String): Int
    }

    fun getIndexProvider(): IndexProvider? {
        return indexProvider
    }

    fun setIndexProvider(provider: IndexProvider?) {
        indexProvider = provider
    }
}
