package com.bytedance.playerkit.player.volcengine.daishu.preload

import android.text.TextUtils
import com.ss.ttvideoengine.source.DirectUrlSource
import com.ss.ttvideoengine.strategy.source.StrategySource

/**
 * Preloads a list of sources of one page, in order, and reports each finished one with result 2
 * (used by player.preload.StrategyPreloader).
 *
 * The engine's preloader is not part of this build's Volcengine stand-in, so a source with a real
 * URL counts as loaded at once: start() reports them in list order; stop() ends the run (nothing
 * is reported after it). The timeout is kept for the day a real preloader is plugged in.
 */
class DsPreloadSync(
    private val sources: List<StrategySource>,
    private val timeoutMs: Int,
    private val pageName: String
) {

    private var listener: DsPreloadListener? = null

    /**
     * Volatile so stop() from another thread ends a running start().
     */
    @Volatile
    private var stopped = false

    fun setListener(listener: DsPreloadListener?) {
        this.listener = listener
    }

    fun start() {
        // Cleared so a stopped instance can be started again.
        stopped = false
        for (source in sources) {
            if (stopped) return
            if (hasValidUrl(source)) {
                // Called synchronously on the thread of start(), once per source with a usable
                // url.
                listener?.onResult(2, source.vid(), source, pageName)
            }
        }
    }

    fun stop() {
        stopped = true
    }

    private fun hasValidUrl(source: StrategySource): Boolean {
        if (source is DirectUrlSource) {
            val urls = source.firstItem()?.urls
            // Only the first url of the first item is checked against the placeholder.
            return !urls.isNullOrEmpty() && !TextUtils.equals(urls[0], DsStrategyManager.PLACE_HOLDER_URL)
        }
        return false
    }
}
