/*
 * Pre-renders video sources near the playing item for one page, keeping one PreRenderController
 * per vid and sharing engines through an EngineCache. maybeRenderSource filters by page and by
 * distance from the play index. renderSource queues startPreRender on a single background thread,
 * and startPreRender starts the controller, then releases controllers too far from the current
 * item. Render outcomes are written into the strategy manager's renderSuccess map, keyed by vid.
 */
package preload

import android.util.Log

import app.preload.EngineCache
import com.bytedance.playerkit.player.volcengine.daishu.preload.DsStrategyManager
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

class PreRenderManager(private var manager: DsStrategyManager, var pageName: String) {
    /**
     * Keyed by vid; concurrent because startPreRender writes it on the executor thread while the
     * public methods touch it from their callers' threads.
     */
    private val controllers: ConcurrentHashMap<String, PreRenderController> = ConcurrentHashMap()
    private var engineCache: EngineCache = EngineCache()
    /**
     * Created lazily by post; with a single thread, queued pre-renders run one at a time in
     * submission order.
     */
    var executor: ScheduledExecutorService?=null

    var engineFactory: EngineCache.IndexProvider?=null



    /**
     * Runs on the executor thread. sourceIndex is the index of the current vid when renderSource
     * ran, not the index of source.
     */
    private fun startPreRender(source: Source, sourceIndex:Int) {
        // Two quick renderSource calls can both be queued, so this is checked again here.
        if (controllers.containsKey(source.vid())) {
            return
        }
        val renderController: PreRenderController = PreRenderController(engineCache)
        renderController.setListener(object : PreRenderListener {
            override fun onPreRenderStart(tTVideoEngine: TTVideoEngine?, source: Source?) {
              "onPreRenderStart==================================================:${source?.vid()}"
            }

            // On failure the engine is released and dropped from the cache, the controller is
            // removed and stopped, and the vid is marked as not rendered.
            override fun onPreRenderError(tTVideoEngine: TTVideoEngine?, source: Source, errorType: Int, error: Error?) {
                if(tTVideoEngine!=null){
                    tTVideoEngine.release()
                    engineCache.removeEngine(source.vid())
                }
                releaseSource(source)
                manager.renderSuccess.put(source.vid(),false)
            }

            override fun onPreRenderSuccess(tTVideoEngine: TTVideoEngine?, source: Source) {
               "预渲染成功了==================================================:"+source.vid()

                manager.renderSuccess.put(source.vid(),true)
            }
        })

        renderController.setSource(source)
        renderController.start()
        Log.e("devuser_items","sControllers devuseradd :"+source.vid())
        controllers.put(source.vid(), renderController)
        engineCache.trimEngines(manager.currentVid)

    // Release pre-renders more than one item behind or more than three items ahead of the current one
    controllers.entries.forEach {

         // A null index, or no registered engineFactory, counts as index 0.
         val playerIndex =   engineFactory?.getIndex(it.key)?:0

        val playIndex = engineFactory?.getIndex(manager.currentVid)?:0
            // Example: current index 5 and entry index 3 gives 5 > 4, so that entry is released;
            // entry index 4 is kept.
            if(playIndex>playerIndex+1){
                val engine = removeRenderEngine(it.key)
                engine?.releaseAsync()
                val controller = controllers.remove(it.key)
                controller?.stop()
            }else{
                // Entries at or before sourceIndex are kept; later ones are released only when
                // more than three past it, e.g. sourceIndex 2 and entry 6 gives 4 > 3.
                if(sourceIndex>=playerIndex){

                }
                else{
                    if(abs(playerIndex-sourceIndex)>3){
                        val engine = removeRenderEngine(it.key)
                        engine?.releaseAsync()
                        val controller = controllers.remove(it.key)
                        controller?.stop()
                    }
                }
            }
        }

    }

    fun releaseAll() {
        manager.renderSuccess.clear()
        engineCache.releaseAll()
        controllers.values.forEach {
            it.stop()
        }
        controllers.clear()
    }

    /**
     * Looks up a pre-rendered engine without removing it, recording in renderSuccess whether one
     * was found.
     */
    fun getPreRenderEngine(vid: String): TTVideoEngine? {
        val find = engineCache.getEngine(vid)
        "getPreRenderEngine："+"vid="+vid+"tTVideoEngine="+find

        if(find!=null){
            manager.renderSuccess.put(vid,true)
        }
        else{
            manager.renderSuccess.put(vid,false)
        }
        return find
    }

    /**
     * Without this call engineFactory stays null and every index in startPreRender reads as 0.
     */
    fun registerEngineFactory(onCreateEngine: EngineCache.IndexProvider) {
        engineCache.init(null, onCreateEngine)
        this.engineFactory=onCreateEngine
    }

    /**
     * Hands the cached engine to the caller: the controller is stopped and removed, the engine
     * leaves the cache, and renderSuccess records whether one existed.
     */
    fun removeRenderEngine(vid: String): TTVideoEngine? {
        "removeRenderEngine："+"vid="+vid

        val controller = controllers.remove(vid)
        controller?.stop()
        val engine = engineCache.removeEngine(vid)
        if(engine!=null){
            manager.renderSuccess.put(vid,true)
        }
        else{
            manager.renderSuccess.put(vid,false)
        }
        return engine
    }

    /**
     * Synchronized so that concurrent first calls create only one executor.
     */
    @Synchronized
    fun post(runnable: Runnable?) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor()
        }
        executor!!.execute(runnable)
    }

    /**
     * Acts only for the page currently shown, only while a source is set, and only for vids found
     * in this page's list, where an index of -1 ends it.
     */
    fun maybeRenderSource(source: Source) {
        if(pageName!=manager.currentPage){
            return
        }
        if (manager.getSource() != null) {
               val playerIndex = manager.getPlayIndex()
                val sourceIndex = manager.getSourceIndex(source.vid(),pageName)
                if (sourceIndex==-1) {
                    return
                }
                val toString:String ="想要预渲染："+source.vid()+",playIndex:"+playerIndex+",sourceIndex="+sourceIndex;

                // Example: playIndex 4 and sourceIndex 3 puts the source behind the current item,
                // so it is skipped unless isRenderPrevious is set.
                if (!MyStrategyManager.isRenderPrevious && playerIndex-sourceIndex>0) {
                    return
                }
                // With renderCount 2 and playIndex 4, indices 2 through 6 qualify.
                if (abs(playerIndex-sourceIndex) <=MyStrategyManager.renderCount) {
                    renderSource(source)
                }
        }
 }

    fun renderSource(source: Source) {
        val sourceIndex =         manager.getSourceIndex(manager.currentVid,pageName)


        // Early check on the caller's thread; startPreRender checks again because the same vid can
        // be queued twice before either task runs.
        if (controllers.containsKey(source.vid())) {
            return
        }

        post{
            startPreRender(source,sourceIndex)
        }
    }

    fun releaseSource(source: Source) {
        val controller = controllers.remove(
            source.vid()
        )
        controller?.stop()
    }

}
