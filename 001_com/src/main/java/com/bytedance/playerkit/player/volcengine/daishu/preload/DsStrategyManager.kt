/*
 * Keeps, per page name, a list of StrategySource items, a vid-to-position map, a StrategyPreloader
 * and a PreRenderManager, and sends successful preload results into pre-rendering. Callers set up
 * a page through initHashMap, either directly or through changePlay, enable and preLoad, which
 * also moves currentPage. After that, most changes to lists and indexes run as tasks on one lazily
 * created single-thread executor, so they take effect in submission order. currentVid and
 * mPlayIndex track where the playing video sits in a page list, and changes to that list or to the
 * playing vid restart the page's preloader.
 */
package com.bytedance.playerkit.player.volcengine.daishu.preload

import android.content.Context
import android.text.TextUtils

import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.TTVideoEngineInterface
import com.ss.ttvideoengine.source.Source
import com.ss.ttvideoengine.strategy.EngineStrategyListener
import com.ss.ttvideoengine.strategy.common.StrategyStatic
import com.ss.ttvideoengine.strategy.source.StrategySource
import com.ss.ttvideoengine.strategy.utils.BufferCheckUtil
import com.ss.ttvideoengine.utils.TTVideoEngineLog

import app.preload.EngineCache

import player.preload.StrategyPreloader

import preload.PreRenderManager

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

import kotlin.jvm.JvmStatic

/**
 * The single shared instance comes from instance(), but the constructor is public, and any other
 * instance keeps its own separate maps.
 */
class DsStrategyManager {
    var mStrategyStatic: StrategyStatic? = null

    var renderSuccess = ConcurrentHashMap<String, Boolean>()

    private val TAG = "Strategy Manager"

    /**
     * Holds one preloader per page name; initPreload creates it and only clearAll removes it.
     */
    var pageStrategyPreload = ConcurrentHashMap<String, StrategyPreloader>()

    var pageDsPreRenderManager = ConcurrentHashMap<String, PreRenderManager>()

    /**
     * Stays empty until initHashMap or updatePage sets it; checkPage treats empty as having no
     * previous page, and several lookups fall back to it.
     */
    @Volatile var currentPage: String = ""

    // 各页面需要硬预创建的Source
    @Volatile var pageStrategySources: ConcurrentHashMap<String, ArrayList<StrategySource>> = ConcurrentHashMap()

    /**
     * For each page, maps a vid to its position in that page's list; if a vid appears twice, the
     * numbering loops overwrite it, so the later position wins.
     */
    @Volatile var pageSourcesIndexs: ConcurrentHashMap<String, ConcurrentHashMap<String, Int>> = ConcurrentHashMap()

    /**
     * Set only in updateEngineIndex; changePlay compares against it so that replaying the same vid
     * does not restart preloading.
     */
    @Volatile var currentVid = ""

    init {
        pageStrategySources.clear()
        pageSourcesIndexs.clear()
    }

    /**
     * Position of currentVid in the page list, or 0 when the vid is empty or not indexed, so an
     * unknown vid reads the same as the first item.
     */
    @Volatile var mPlayIndex = 0

    var mListener: EngineStrategyListener? = null

    var mExecutor: ScheduledExecutorService? = null

    companion object {
        const val PLACE_HOLDER_URL = "place_holder_url" // 占位URL
        /**
         * The nested object is initialized on the first call to instance(), so the instance is
         * created lazily under the JVM's class-initialization locking.
         */
        private object Holder {
            val instance = DsStrategyManager()
        }

        @JvmStatic
        fun instance() = Holder.instance
    }

    /**
     * Must run before updatePage overwrites currentPage, so that clearPage captures the page being
     * left; its preloader is stopped and its pre-rendered engines released, while its lists and
     * managers are kept for a later return.
     */
    private fun checkPage(pageName: String) {
        if (pageName != currentPage && currentPage != "") {
            val clearPage = currentPage
            runOnWorkThread(Runnable {
                if (getStrategyPreload(clearPage) != null) getStrategyPreload(clearPage)!!.stop()
                // UI页面切换，需要释放上一个Page的PreRender
                getPreRenderManager(clearPage)?.releaseAll()
            })
        }
    }

    private fun initPreRender(pageName: String) {
        if (pageDsPreRenderManager.get(pageName) == null) {
            val preRender = PreRenderManager(this, pageName)
            pageDsPreRenderManager[pageName] = preRender
            // The provider reads currentPage when it is called, not the page this manager was
            // built for, and reports 0 for unknown vids.
            preRender.registerEngineFactory(object : EngineCache.IndexProvider {
                override fun getIndex(vid: String): Int {
                    return getSourcesIndex(currentPage)?.get(vid) ?: 0
                }
            })
        }
    }
    
    private fun initPreload(scene: Int, pageName: String) {
        if (pageStrategyPreload.get(pageName) == null) {
            val preloader = StrategyPreloader(pageName,this, scene, object : DsPreloadListener {
                override fun onResult(result: Int, vid: String, source: Source?, pageName: String) {
                    // 2: 预加载成功
                    if (result == 2 && source != null) {
                        // Exceptions from rendering are swallowed, so a failed render never
                        // propagates back into the preloader's callback.
                        try {
                            getPreRenderManager(pageName)?.maybeRenderSource(source)
                        } catch (exception: Exception) {
                        }
                    }
                }
            })
            pageStrategyPreload[pageName] = preloader
        }
    }

    private fun startBufferCheck(pageName: String) {
    }

    private fun stopBufferCheck() {
        BufferCheckUtil.instance().stop()
    }

    //得到页面号，获取索引，换索引
    private fun updateEngineIndex(vid: String, pageName: String) {
        // Example: with a page list A, B, C, vid C gives mPlayIndex 2, while an empty vid gives 0.
        currentVid = vid
        if (TextUtils.isEmpty(vid)) {
            mPlayIndex = 0
        } else {
            mPlayIndex = getSourcesIndex(pageName)?.get(vid) ?: 0
        }
    }

    /**
     * 更新预创建队列
     */
    fun addStrategySources(strategySources: List<StrategySource>?, page: String) {
        // Appends rather than replaces, then renumbers the whole list from 0, so existing entries
        // keep their positions and new ones follow them; for a page that was never initialized,
        // the lookups return null and nothing is added.
        runOnWorkThread(Runnable {
            TTVideoEngineLog.d(TAG, "addStrategySources")
            if(strategySources != null){
                getStrategySources(page)?.addAll(strategySources)
                var index = 0
                getStrategySources(page)?.forEach { source ->
                    getSourcesIndex(page)?.put(source.vid(), index)
                    index++
                }
                //获取当前index
                updateEngineIndex(currentVid, currentPage)

                //数据发生变更，重新预加载
                if (getStrategyPreload(page) != null) {
                    getStrategyPreload(page)!!.restart()
                }
            }
        })

    }

    fun changePlay(vid: String, pageName: String) {
        // initHashMap runs on the caller thread and switches currentPage at once; the vid
        // comparison and the restart run later on the work thread.
        initHashMap(pageName)
        runOnWorkThread(Runnable {
            if (!TextUtils.equals(vid, currentVid)) {
                updateEngineIndex(vid, pageName)
                //重新预加载
                if (getStrategyPreload(pageName) != null) getStrategyPreload(pageName)!!.restart()
            }
        })
    }

    /**
     * Unlike clearAll, keeps the page's lists, indexes and manager objects, so the page can resume
     * without being set up again.
     */
    fun cancelPreLoad(pageName: String) {
        runOnWorkThread(Runnable {
            TTVideoEngineLog.d(TAG, "clearAll")
            // Stop预加载器
            if (getStrategyPreload(pageName) != null) getStrategyPreload(pageName)!!.stop()
            // 释放预渲染
            getPreRenderManager(pageName)?.releaseAll()
        })
    }

    fun clearAll(pageName: String) {
        runOnWorkThread(Runnable {
            TTVideoEngineLog.d(TAG, "clearAll")
            // Stop预加载器
            if (getStrategyPreload(pageName) != null) {
                getStrategyPreload(pageName)!!.stop()
                pageStrategyPreload.remove(pageName)
            }
            // remove returns the detached collection, which is then cleared too; a page that was
            // never set up yields null and is skipped.
            pageStrategySources.remove(pageName)?.clear()
            pageSourcesIndexs.remove(pageName)?.clear()
            // 释放预渲染
            getPreRenderManager(pageName)?.releaseAll()
            pageDsPreRenderManager.remove(pageName)
        })

    }

    /**
     * Written only through the work thread, so a change is ordered after tasks submitted earlier.
     */
    var mControlEngineRelease: Boolean = true

    fun controlEngineRelease(enable: Boolean) {
        runOnWorkThread(Runnable {
            mControlEngineRelease = enable
        })
    }

    fun enable(type: Int, scene: Int, context: Context, pageName: String) {
        initHashMap(pageName)
        runOnWorkThread(Runnable {
            TTVideoEngineLog.d(TAG, "enable type:$type, scene:$scene")
            // StrategyStatic is created once and then reused; only type 1 starts the page's
            // preloader, and other types just make sure the shared state exists.
            if (mStrategyStatic == null) {
                mStrategyStatic = StrategyStatic(0)
            }
            if (type == 1 && getStrategyPreload(pageName) != null) {
                getStrategyPreload(pageName)?.start()
                startBufferCheck(pageName)
            }
        })
    }

    fun getPreRenderManager(pageName: String = ""): PreRenderManager? {
        // A non-empty pageName selects that page's manager; otherwise currentPage is used, and the
        // fixed feed-page fallback applies only when both are empty.
        return if (pageName != "" || currentPage != "") {
            pageDsPreRenderManager.get(if (pageName != "") pageName else currentPage)
        } else {
            pageDsPreRenderManager.get("推荐feed页")
        }
    }

    fun getSource(): MutableList<StrategySource>? {
        return pageStrategySources.get(currentPage);
    }

    /**
     * Returns -1 for an unknown vid, unlike the 0 that getPlayIndex uses; the lookup goes through
     * currentPage.
     */
    fun getSourceIndex(vid: String, page: String): Int {
        return getSourcesIndex(currentPage)?.get(vid) ?: -1
    }

    fun getSourcesIndex(page: String): ConcurrentHashMap<String, Int>? {
        return pageSourcesIndexs.get(page)
    }

    fun getStrategyPreload(pageName: String): StrategyPreloader? {
        return pageStrategyPreload.get(pageName);
    }

    fun getStrategySources(page: String): ArrayList<StrategySource>? {
        return pageStrategySources.get(page)
    }

    fun getPlayEngine(): TTVideoEngine? {
        return null
    }

    fun getPlayIndex(): Int {
        return mPlayIndex
    }

    /**
     * Repeated calls for the same page only move currentPage, since each structure is created only
     * when it is missing; the preloader is always created with scene 0.
     */
    fun initHashMap(pageName: String) {
        currentPage = pageName
        if (pageStrategySources.get(pageName) == null) {
            pageStrategySources[pageName] = ArrayList()
        }
        if (pageSourcesIndexs.get(pageName) == null) {
            pageSourcesIndexs[pageName] = ConcurrentHashMap()
        }
        initPreRender(pageName)
        initPreload(0, pageName)
    }

    fun onPrepared(engine: TTVideoEngineInterface?) {
        runOnWorkThread(Runnable {
            if (mStrategyStatic != null) mStrategyStatic?.onPrepared(engine)
        })
    }

    fun preLoad(strategySources: StrategySource?, pageName: String, preloadSize: Int = 800) {
        if (strategySources == null) return;
        initHashMap(pageName)
        pageStrategySources.get(pageName)?.add(strategySources);
        // Each source added here gets its position in the page's list.
        pageSourcesIndexs.get(pageName)?.put(strategySources.vid(), (pageStrategySources.get(pageName)?.size ?: 1) - 1)
        // Runs on the caller thread, unlike most list updates, and relies on initHashMap having
        // just created the page's preloader.
        getStrategyPreload(pageName)!!.preloadSingle(strategySources, preloadSize)
    }

    var mPreloadFirst: Boolean = true

    fun preloadFirst(enable: Boolean) {
        runOnWorkThread(Runnable {
            mPreloadFirst = enable
        })
    }


    @Synchronized
    fun runOnWorkThread(task: Runnable?) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadScheduledExecutor()
        }
        mExecutor!!.execute(task)
    }

    fun setListener(listener: EngineStrategyListener?) {
        mListener = listener
    }

    /**
     * 设置预创建队列
     */
    fun setStrategySources(strategySources: List<StrategySource>?, vid: String = "", pageName: String) {
        // A null or empty list is ignored, and the previous queue stays as it was.
        if (strategySources.isNullOrEmpty()) return
        // Creating the containers on the caller thread lets lookups made before the task runs find
        // them.
        if (pageStrategySources.get(pageName) == null) {
            pageStrategySources[pageName] = ArrayList()
        }
        if (pageSourcesIndexs.get(pageName) == null) {
            pageSourcesIndexs[pageName] = ConcurrentHashMap()
        }
        runOnWorkThread(Runnable {
            var strategySourcesSet: ArrayList<StrategySource>? = pageStrategySources.get(pageName)
            if (strategySourcesSet == null) {
                strategySourcesSet = ArrayList()
                pageStrategySources[pageName] = strategySourcesSet
            }
            var sourcesIndexsMap: ConcurrentHashMap<String, Int>? = pageSourcesIndexs.get(pageName)
            if (sourcesIndexsMap == null) {
                sourcesIndexsMap = ConcurrentHashMap()
                pageSourcesIndexs[pageName] = sourcesIndexsMap
            }
            if (strategySources != null) {
                // Replaces the list contents, but the index map is not cleared, so vids from the
                // old list keep their old positions unless a new entry overwrites them.
                strategySourcesSet.clear()
                strategySourcesSet.addAll(strategySources)
                var index = 0
                for (source in strategySourcesSet) {
                    sourcesIndexsMap[source.vid()] = index
                    index++
                }

                //获取当前index
                updateEngineIndex(vid, pageName)

                //数据发生变更，重新预加载
                if (getStrategyPreload(pageName) != null) {
                    // Restarts only while some vid is playing, so setting the queue before any
                    // playback does not start preloading.
                    if (!TextUtils.isEmpty(currentVid)) {
                        getStrategyPreload(pageName)?.restart()
                    }
                }

            }
        })

    }

    fun updatePage(pageName: String) {
        // checkPage is called while currentPage still names the previous page; swapping these two
        // lines would leave nothing to release.
        checkPage(pageName)
        currentPage = pageName;
    }

    /***
     * 更新url
     *
     * @param newSource
     */
    fun updateUrl(newSource: StrategySource?, vid: String?, page: String?) {
        if (vid == null) {
            return
        }
        if (page == null) {
            return
        }
        try {
            // The position is read from currentPage's map while the write goes to page's list; an
            // unknown vid gives -1, and set then throws.
            val index = getSourceIndex(vid, page)
            if (newSource != null) {
                getStrategySources(page)?.set(index, newSource)
            }
        } catch (e: Exception) {
            // 索引无效时忽略
        }
    }
}
