/*
 * Chooses which videos around the current play position to preload, hands them to DsPreloadSync
 * and remembers which ones finished. startPreload gets the play index and the page's
 * StrategySource list from the manager. It sends vids that were already preloaded straight to the
 * listener with code 2 and queues the others that pass hasValidUrl into a new DsPreloadSync.
 * Results with code 2 from the sync are recorded in preloadedVids and passed on to the external
 * listener. The running flag gates both stopPreload and onCacheEnd: stopping clears it, and a
 * cache-end event from the current engine restarts preloading only while it is cleared.
 */
package player.preload

import android.text.TextUtils
import android.util.Log

import com.bytedance.playerkit.player.volcengine.daishu.preload.DsPreloadListener
import com.bytedance.playerkit.player.volcengine.daishu.preload.DsPreloadSync
import com.bytedance.playerkit.player.volcengine.daishu.preload.DsStrategyManager
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.source.DirectUrlSource
import com.ss.ttvideoengine.source.Source
import com.ss.ttvideoengine.strategy.StrategySettings
import com.ss.ttvideoengine.strategy.source.StrategySource
import com.ss.ttvideoengine.utils.TTVideoEngineLog

import kotlin.math.min

/**
 * 播放器到预加载模块调用逻辑
 * */
class StrategyPreloader(//页面名称
    var pageName: String,
    manager: DsStrategyManager,
    scene: Int,
    listener: DsPreloadListener?
) {

    private val tag = "Strategy Preload"

    private val countKey = "count"
    private val sizeKey = "size"
    private val startBufferLimitKey = "start_buffer_limit"
    private val stopBufferLimitKey = "stop_buffer_limit"

    /**
     * These defaults hold until updateConfig finds settings for the scene; then count and timeout
     * are set to fixed values, not to values read from the settings.
     */
    private var preloadCount = 3
    private var preloadTimeout = 3000
    private var startBufferLimit = 14
    private var stopBufferLimit = 5

    private var started = true
    private var running = true

    //已预加载的视频id
    private val preloadedVids: HashSet<String> = HashSet()
    private val scene: Int
    private val manager: DsStrategyManager

    private val listener: DsPreloadListener?
    private var mListSync: DsPreloadSync? = null

    /**
     * updateConfig runs after scene is assigned because it reads the settings for this.scene.
     */
    init {
        this.scene = scene
        this.listener = listener
        this.manager = manager
        updateConfig()
    }

    private fun getPlayEngine(): TTVideoEngine? {
        return manager.getPlayEngine()
    }

    /**
     * Compares by reference against the engine the manager holds at call time, so events from an
     * engine the manager has since replaced are ignored.
     */
    private fun isCurrentEngine(engine: TTVideoEngine?): Boolean {
        return engine === manager.getPlayEngine()
    }

    /**
     * Only a DirectUrlSource whose first item is non-null can pass, and its first URL must not
     * equal "place_holder_url". A null url list also passes, because TextUtils.equals(null, ...)
     * is false.
     */
    private fun hasValidUrl(source: StrategySource?): Boolean {
        //传入url进行预加载
        if (source is DirectUrlSource && source.firstItem() != null) {
            return !TextUtils.equals(
                source.firstItem()?.urls?.get(0), "place_holder_url"
            )
        }
        return false
    }

    private fun startPreload(engine: TTVideoEngine?) {
        started = true
        running = true

        val playIndex = manager.getPlayIndex()
        val sources = manager.getStrategySources(pageName) ?: return

        //预加载
        TTVideoEngineLog.d(
            tag,
            "startPreload play index $playIndex"
        )
        // Nothing is queued when the index is negative or points at the last source. For example,
        // with 10 sources and playIndex 9 the method returns here, so index 8 is not preloaded
        // either.
        if (playIndex < 0 || playIndex >= sources.size - 1) {
            return
        }
        val sourceList = ArrayList<StrategySource>()

        // With playIndex 2, preloadCount 3 and 10 sources, nextEnd is 5 and the loop covers
        // indices 3..5; with playIndex 7 the end is clamped to 9.
        val nextEnd = playIndex + preloadCount

        //预加载当前位置之后的视频
        val nextEndIndex = min(sources.size - 1, nextEnd)
        for (i in (playIndex + 1)..nextEndIndex) {
            val index = i
            val source = sources[index]
            val hadCache = preloadedVids.contains(source.vid())
            // A vid that is already preloaded is not downloaded again; it goes straight to the
            // listener with code 2, the same code the sync reports for a finished preload.
            if (hadCache) {
                Log.e("dev_items", "已经预加载好了，直接去预渲染: ${source.vid()}")
                listener?.onResult(2, source.vid(), source, pageName)
            }
            if (!hadCache && hasValidUrl(source)) {
                Log.e("dev_items", "想要预备下载: ${source.vid()}")
                sourceList.add(source)
            }
        }

        //直接拿index的前一个作为预加载
        val previousIndex = playIndex - 1
        // The one item before the play position is checked the same way; at playIndex 0 the index
        // -1 fails this range test.
        if (previousIndex in sources.indices) {
            val source = sources[previousIndex]
            val hadCache = preloadedVids.contains(source.vid())
            if (hadCache) {
                Log.e("dev_items", "已经预加载好了，直接去预渲染: ${source.vid()}")
                listener?.onResult(2, source.vid(), source, pageName)
            }
            if (!hadCache && hasValidUrl(source)) {
                Log.e("dev_items", "想要预备下载: ${source.vid()}")
                sourceList.add(source)
            }
        }


        // 开始预加载
        mListSync = DsPreloadSync(ArrayList(sourceList), preloadTimeout, pageName)
        // The source list is copied before it is handed over. Only code 2 results are recorded and
        // forwarded; other codes stop here.
        mListSync!!.setListener(object : DsPreloadListener {
            override fun onResult(result: Int, vid: String, source: Source?, pageName: String) {
                if (result == 2) {
                    preloadedVids.add(vid)
                    listener?.onResult(result, vid, source, pageName)
                }
            }
        })
        mListSync!!.start()
    }

    /**
     * Guarded by running, so repeated calls do nothing. cancelAllPreloadTasks is a static call on
     * TTVideoEngine, separate from stopping the sync.
     */
    private fun stopPreload() {
        if (running) {
            TTVideoEngineLog.d(tag, "stopPreload")
            running = false
            if (mListSync != null) {
                mListSync!!.stop()
                mListSync = null
            }
            TTVideoEngine.cancelAllPreloadTasks()
        }
    }

    /**
     * Acts only after stopPreload has cleared running, because startPreload always sets it back to
     * true.
     */
    fun onCacheEnd(engine: TTVideoEngine) {
        if (isCurrentEngine(engine) && !running) {
            //缓存完毕后，如果没有开始预加载请求，开始预加载。
            TTVideoEngineLog.d(tag, "onCacheEnd start preload")
            running = true
            startPreload(engine)
        }
    }

    /**
     * Preloads one given source outside the play-index window with its own timeout. It becomes
     * mListSync, so a later stopPreload can stop it, and a code 2 result marks its vid as
     * preloaded.
     */
    fun preloadSingle(strategySources: StrategySource, timeout: Int) {
        Log.e("dev_items", "preload：vid=${strategySources.vid()}")
        val list = ArrayList<StrategySource>()
        list.add(strategySources)
        val sync = DsPreloadSync(ArrayList(list), timeout, pageName)
        mListSync = sync
        sync.setListener(object : DsPreloadListener {
            override fun onResult(result: Int, vid: String, source: Source?, pageName: String) {
                Log.e("dev_items", "preloadonResult: " + vid + ",result=" + result)
                if (result == 2) {
                    preloadedVids.add(vid)
                    listener?.onResult(result, vid, source, pageName)
                }
            }
        })
        mListSync?.start()
    }

    fun start() {
        TTVideoEngineLog.d(tag, "start")
        started = true
        startPreload(getPlayEngine())
    }

    fun stop() {
        TTVideoEngineLog.d(tag, "stop")
        started = false
        stopPreload()
    }

    /**
     * When the scene has no preload settings, every default stays. Otherwise optInt falls back to
     * 14 and 5 when the buffer-limit keys are absent.
     */
    fun updateConfig() {
        val preload = StrategySettings.getInstance().getPreload(scene)
        TTVideoEngineLog.d(
            tag,
            "updateConfig $preload"
        )
        if (preload != null) {
            preloadCount = 3
            preloadTimeout = 800
            startBufferLimit = preload.optInt(startBufferLimitKey, 14)
            stopBufferLimit = preload.optInt(stopBufferLimitKey, 5)
        }
    }

    /**
     * Only stops preloading; preloadedVids keeps its entries.
     */
    fun release() {
        stopPreload()
    }

    /**
     * stopPreload clears running and cancels pending tasks first, so the new startPreload builds
     * its queue from the current play index.
     */
    fun restart() {
        //停止预加载，然后重新启动。
        stopPreload()
        startPreload(getPlayEngine())
    }

}
