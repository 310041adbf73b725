package com.bytedance.playerkit.player.volcengine.preload

import android.text.TextUtils
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.source.DirectUrlSource
import com.ss.ttvideoengine.strategy.StrategySettings
import com.ss.ttvideoengine.strategy.source.StrategySource
import com.ss.ttvideoengine.utils.TTVideoEngineLog
import kotlin.math.min

/**
 * The preload module of [MyStrategyManager] (one list of sources, no page names): around the
 * playing index it takes the next [preloadCount] sources and the one before, and reports each as
 * ready through the listener (result 2), which leads to pre-rendering.
 *
 * Same shape as player.preload.StrategyPreloader (the DsStrategyManager variant). That one hands
 * the sources to the engine's preload sync first; the engine preloader is not part of this build's
 * Volcengine stand-in, so here a source with a real URL counts as ready at once and the
 * pre-render step loads its data itself.
 */
class MyStrategyPreload(
    private val manager: MyStrategyManager,
    private val scene: Int,
    private val listener: MyPreloadListener?
) {

    private val tag = "MyStrategyPreload"

    private var preloadCount = 3
    private var startBufferLimit = 14
    private var stopBufferLimit = 5

    private var started = false
    private var running = false

    /** Videos already reported ready. */
    private val preloadedVids = HashSet<String>()

    init {
        updateConfig()
    }

    private fun hasValidUrl(source: StrategySource?): Boolean {
        if (source is DirectUrlSource && source.firstItem() != null) {
            val urls = source.firstItem()?.urls
            return !urls.isNullOrEmpty() && !TextUtils.equals(urls[0], "place_holder_url")
        }
        return false
    }

    private fun report(source: StrategySource) {
        preloadedVids.add(source.vid())
        listener?.onResult(2, source.vid(), source)
    }

    private fun startPreload() {
        // Set before the checks below, so a start that reports nothing still counts as running.
        running = true
        val playIndex = manager.playIndex
        val sources = manager.source ?: return
        TTVideoEngineLog.d(tag, "startPreload play index $playIndex")
        if (playIndex < 0 || playIndex >= sources.size) {
            return
        }
        // The ones after the playing item, up to preloadCount, then the one before it.
        val nextEndIndex = min(sources.size - 1, playIndex + preloadCount)
        // Example: playIndex 4, preloadCount 3, 10 sources reports 5, 6, 7, then 3. On the last
        // item the range is empty.
        for (i in (playIndex + 1)..nextEndIndex) {
            val source = sources[i]
            // A vid already reported is reported again each time the window moves, so the listener
            // may see it more than once.
            if (preloadedVids.contains(source.vid()) || hasValidUrl(source)) {
                report(source)
            }
        }
        val previousIndex = playIndex - 1
        // Skipped when the first item is playing.
        if (previousIndex in sources.indices) {
            val source = sources[previousIndex]
            if (preloadedVids.contains(source.vid()) || hasValidUrl(source)) {
                report(source)
            }
        }
    }

    private fun stopPreload() {
        if (running) {
            TTVideoEngineLog.d(tag, "stopPreload")
            running = false
            // Cancels all of the engine's preload tasks, not only those of this instance.
            TTVideoEngine.cancelAllPreloadTasks()
        }
    }

    fun start() {
        TTVideoEngineLog.d(tag, "start")
        started = true
        startPreload()
    }

    fun stop() {
        TTVideoEngineLog.d(tag, "stop")
        started = false
        stopPreload()
    }

    /** The list or the playing index changed: the window moves (only once started). */
    fun updateSource() {
        // Before start() changes are ignored; start() reads the current index anyway.
        if (!started) return
        stopPreload()
        startPreload()
    }

    /** The playing video is fully buffered: preloading may start if it was stopped. */
    fun onCacheEnd(engine: TTVideoEngine) {
        // Only the manager's playing engine counts; caching by other engines is ignored.
        if (started && engine === manager.playEngine && !running) {
            TTVideoEngineLog.d(tag, "onCacheEnd start preload")
            startPreload()
        }
    }

    fun updateConfig() {
        // With no settings for the scene the current limits stay.
        val preload = StrategySettings.getInstance().getPreload(scene) ?: return
        startBufferLimit = preload.optInt("start_buffer_limit", 14)
        stopBufferLimit = preload.optInt("stop_buffer_limit", 5)
    }
}
