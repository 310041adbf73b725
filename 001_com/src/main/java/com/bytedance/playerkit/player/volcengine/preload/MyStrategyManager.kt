/*
 * Coordinates video preloading and pre-rendering through one shared instance: callers pass in a
 * list of sources and the vid being played, and it keeps a map from each vid to its list position,
 * which sets the current play index and feeds the PreRenderManager. Most public calls are queued
 * onto one single-thread executor, created on first use, so state changes run one at a time in the
 * order they were submitted. enable and updateSettings also do part of their work on the caller's
 * thread before queuing the rest. The preload module is created by enable or changePlay, refreshed
 * when the sources or the current vid change, and dropped by clearAll. Preload results with
 * message 2 are passed on to pre-rendering.
 */
package com.bytedance.playerkit.player.volcengine.preload

import android.content.Context
import android.text.TextUtils
import app.preload.EngineCache
import app.preload.PreRenderManager
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.TTVideoEngineInterface
import com.ss.ttvideoengine.source.Source
import com.ss.ttvideoengine.strategy.EngineStrategyListener
import com.ss.ttvideoengine.strategy.StrategySettings
import com.ss.ttvideoengine.strategy.common.StrategyCommon
import com.ss.ttvideoengine.strategy.common.StrategyStatic
import com.ss.ttvideoengine.strategy.source.StrategySource
import com.ss.ttvideoengine.strategy.utils.BufferCheckListener
import com.ss.ttvideoengine.strategy.utils.BufferCheckUtil
import com.ss.ttvideoengine.utils.TTVideoEngineLog
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

class MyStrategyManager {
    private val TAG = "Strategy Manager"

    @Volatile
    var sourcesIndex: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    var currentVid = ""

    var mStrategyCommon: StrategyCommon? = StrategyCommon()
    var mStrategySources: ArrayList<StrategySource>? = ArrayList()
    /**
     * Stays 0 when the current vid is empty or missing from sourcesIndex.
     */
    var mPlayIndex: Int
    var mControlEngineRelease = true
    var mPreloadFirst = true
    var mExecutor: ScheduledExecutorService? = null
    var mListener: EngineStrategyListener? = null
    var mPlayEngine: WeakReference<TTVideoEngine>? = null
        private set

    var mStrategyPreload: MyStrategyPreload? = null

    var mStrategyStatic: StrategyStatic? = null

    var preRenderManager: PreRenderManager? = null
    var renderSuccess = ConcurrentHashMap<String, Boolean>()

    companion object {
        var renderCount = 2
        var isRenderPrevious = true

        @JvmStatic
        fun instance(): MyStrategyManager = Holder.instance
    }

    /**
     * The holder object is initialised on first access, so the instance is built the first time
     * instance() is called.
     */
    private object Holder {
        val instance = MyStrategyManager()
    }

    init {
        sourcesIndex.clear()
        mPlayIndex = 0
        mControlEngineRelease = true
        mPreloadFirst = true
    }

    val playEngine: TTVideoEngine?
        get() = mPlayEngine?.get()

    val playIndex: Int
        get() = mPlayIndex

    val source: List<StrategySource>?
        get() = mStrategySources

    fun setListener(listener: EngineStrategyListener?) {
        mListener = listener
    }

    //调用该接口，增加新视频源
    fun addStrategySources(strategySources: List<StrategySource>?) {
        runOnWorkThread {
            TTVideoEngineLog.d(TAG, "addStrategySources")
            strategySources?.let { strategies ->
                mStrategySources!!.addAll(strategies)
                mStrategyPreload?.updateSource()
            }
        }
    }

    //播放指定视频
    fun changePlay(vid: String) {
        runOnWorkThread {
            // Asking again for the vid already playing does nothing, which keeps the preload and
            // pre-render state intact. initPreload(0) builds the module with scene 0 if enable has
            // not created it yet.
            if (!TextUtils.equals(vid, currentVid)) {
                updateEngineIndex(vid)
                initPreload(0)
                mStrategyPreload?.updateSource()
                preRenderManager?.clearState()
            }
        }
    }

    //清模块
    fun clearAll() {
        runOnWorkThread {
            TTVideoEngineLog.d(TAG, "clearAll")
            mStrategyPreload?.let {
                // The module is stopped and then dropped, so the next enable or changePlay builds
                // a new one.
                it.stop()
                this.mStrategyPreload = null
            }
            mStrategyStatic = null
            stopBufferCheck()
            mStrategySources!!.clear()

            preRenderManager?.cancelAll()
        }
    }

    //是否控制播放结束，释放掉engine
    fun controlEngineRelease(value: Boolean) {
        runOnWorkThread {
            mControlEngineRelease = value
        }
    }

    //使能static和preload两个模块
    fun enable(type: Int, scene: Int, context: Context) {
        if (preRenderManager == null) {
            preRenderManager = PreRenderManager(this)
        }
        // Runs on the caller's thread on every enable call. The index provider reads sourcesIndex
        // live and returns 0 for unknown vids.
        preRenderManager?.init(context, object : EngineCache.IndexProvider {
            override fun getIndex(vid: String): Int {
                return sourcesIndex[vid] ?: 0
            }
        })
        runOnWorkThread {
            TTVideoEngineLog.d(TAG, "enable type:$type, scene:$scene")
            // Created on the work thread, after any clearAll queued before, so that one cannot
            // drop the module this enable starts.
            initPreload(scene)

            if (mStrategyStatic == null) {
                mStrategyStatic = StrategyStatic(0)
            }

            // Only type 1 starts preloading and buffer checking. Any other type only creates the
            // modules.
            if (type == 1) {
                mStrategyPreload?.start()
                startBufferCheck()
            }
        }
    }

    private fun initPreload(scene: Int) {
        if (mStrategyPreload == null) {
            mStrategyPreload = MyStrategyPreload(this, scene, object : MyPreloadListener {
                override fun onResult(msg: Int, vid: String, source: Source?) {
                    // Only message 2 with a non-null source triggers pre-rendering.
                    if (msg == 2 && source != null) {
                        preRenderManager?.preloadIfNear(source)
                    }
                }
            })
        }
    }

    //播放器准备完成时通知static模块
    fun onPrepared(engine: TTVideoEngineInterface?) {
        runOnWorkThread {
            mStrategyStatic?.onPrepared(engine)
        }
    }

    //是否优先预加载
    fun preloadFirst(value: Boolean) {
        runOnWorkThread {
            mPreloadFirst = value
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot each create their own executor.
     */
    @Synchronized
    fun runOnWorkThread(task: Runnable?) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadScheduledExecutor()
        }
        mExecutor!!.execute(task)
    }

    //设置视频源使用
    fun setStrategySources(strategySources: List<StrategySource>?, vid: String = "") {
        runOnWorkThread {
            TTVideoEngineLog.d(TAG, "setStrategySources")
            strategySources?.let {
                this.mStrategySources?.clear()
                this.mStrategySources?.addAll(it)

                // Example: sources [a, b, c] map a→0, b→1, c→2, and vid "b" then sets mPlayIndex
                // to 1. With the default empty vid the index is 0 and currentVid is empty.
                var i = 0
                mStrategySources?.let {
                    for (item in it) {
                        val s = item.vid()
                        sourcesIndex[s] = i++
                    }
                }

                updateEngineIndex(vid)

                // currentVid was just set from the vid argument, so these refreshes run only when
                // a non-empty vid was passed.
                if (mStrategyPreload != null && !TextUtils.isEmpty(this.currentVid)) {
                    mStrategyPreload?.updateSource()
                }

                if (preRenderManager != null && !TextUtils.isEmpty(this.currentVid)) {
                    preRenderManager?.clearState()
                }
            }
        }
    }

    fun updateSettings() {
        // The shared settings are updated right away on the caller's thread, before the modules
        // reread their config on the work thread.
        StrategySettings.getInstance().update()
        runOnWorkThread {
            mStrategyCommon!!.updateConfig()
            mStrategyPreload?.updateConfig()
            mStrategyStatic?.updateConfig()
        }
    }

    private fun startBufferCheck() {
        if (mStrategyPreload != null) {
            // The engine is read from a weak reference, so it may be null here.
            BufferCheckUtil.instance()
                .start(playEngine, object : BufferCheckListener {
                    override fun onCacheEnd(playEngine: TTVideoEngine) {
                        // Callbacks move back onto the work thread and check the module again,
                        // because a clearAll queued in between may have set it to null.
                        runOnWorkThread {
                            if (mStrategyPreload != null) {
                                mStrategyPreload?.onCacheEnd(playEngine)
                            }
                        }
                    }

                    override fun onCacheSize(playEngine: TTVideoEngine, cacheSizeInMS: Long) {
                        runOnWorkThread {
                            // 缓存大小变化不转发给预加载模块
                            mStrategyPreload
                        }
                    }
                })
        }
    }

    private fun stopBufferCheck() {
        BufferCheckUtil.instance().stop()
    }

    private fun updateEngineIndex(vid: String) {
        currentVid = vid
        // Keeps the pre-render manager's current vid in step with this class.
        preRenderManager?.setCurrentVid(vid)
        if (TextUtils.isEmpty(vid)) {
            mPlayIndex = 0
        } else {
            mPlayIndex = sourcesIndex[vid] ?: 0
        }
    }
}
