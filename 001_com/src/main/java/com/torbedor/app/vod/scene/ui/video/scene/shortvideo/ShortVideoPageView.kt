/*
 * Hosts a vertical ViewPager2 of short-video pages, built through a BlockManager, and drives one
 * shared PlaybackController so that the selected page is the one bound and played. Items come in
 * through bindDataSource: the provider's data source calls onChanged, which diffs the list into
 * the adapter, passes it to the preload strategy managers and then calls togglePlayback2 on the
 * current page. The host lifecycle adds the audio-focus observer (ON_CREATE), resumes or pauses
 * playback, and tears everything down (ON_DESTROY); playback starts only while RESUMED. Player
 * events reach onPlayerEvent, which forwards them to listeners added with addEventListener and
 * reacts to certain codes. Lifecycle events arrive only after bindDataSource has registered this
 * view with an owner.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.audio.AudioFocusManager
import app.audio.AudioFocusObserver
import app.event2.MessageEvent
import app.event2.PlayEvent
import app.ixdatra.setHardwareDecodeEnabled
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.volcengine.daishu.preload.DsStrategyManager
import com.bytedance.playerkit.player.volcengine.preload.MyStrategyManager
import com.bytedance.playerkit.utils.Asserts
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.ListDiffCallbackFactory
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ViewPagerBlock
import com.torbedor.utils.LOG
import data.source.Identifiable
import data.source.ItemProvider
import video.model.UuidHolder

//短视频播放视图
class ShortVideoPageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @Suppress("SameParameterValue") defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleEventObserver, Observer<List<Identifiable>?> {

    /**
     * Set by bindDataSource; while it is null, currentLifecycle returns null and togglePlayback2
     * returns before touching the player.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * The provider whose data source this view observes; bindDataSource compares it with the new
     * holder so that one source is not observed twice.
     */
    private var dataSourceHolder: ItemProvider<*>? = null

    /**
     * Created on ON_CREATE and unregistered from AudioFocusManager on ON_DESTROY.
     */
    private var audioFocusListener: AudioFocusObserver? = null

    // 播放列表
    private var adapter = ShortVideoAdapter()

    /** The page's blocks (settable: a page can be given another manager). */
    var blockManager: BlockManager? = null

    val pagerView: ViewPager2
    /**
     * One controller for all pages; it is bound to one VideoView at a time and is rebound when
     * another page is played.
     */
    val playbackController = PlaybackController()

    /** The pager (the name the scene view, the ad feed and the trackers use). */
    val viewPager: ViewPager2
        get() = pagerView

    /** The adapter of the pager. */
    val listAdapter: ShortVideoAdapter
        get() = adapter
    /**
     * Events are dispatched on the main looper; the add and remove methods assert the main thread.
     */
    private val dispatcher = Dispatcher(Looper.getMainLooper())

    /**
     * Key passed to every DsStrategyManager call; init enables with "play", because setScene can
     * only run after construction, while later calls read the current value.
     */
    private var _scene = "play"

    init {
        // Enabled here at construction and enabled again on each ON_CREATE.
        DsStrategyManager.instance().enable(
            1, 0, context.applicationContext, _scene
        )
        //先设置基础块
        blockManager = BlockManager(context)
        // Blocks can look up the adapter and this page view from the manager's data.
        blockManager?.putData(adapter)
        blockManager?.putData(this)


        pagerView = ViewPager2(context).apply {
            orientation = ViewPager2.ORIENTATION_VERTICAL
            adapter = this@ShortVideoPageView.adapter
            // 监听页面改变的回调
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Each selection, whether by swipe or by setCurrentItem, goes through
                // togglePlayback2.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    togglePlayback2(position)
                }
            })
        }

        //设置viewPager
        blockManager?.addBlock(ViewPagerBlock(pagerView))

        // The two -1 values are MATCH_PARENT, so the block tree fills this frame.
        addView(blockManager?.createViewIn(FrameLayout(context)), LayoutParams(-1, -1))
        // Every controller event passes through onPlayerEvent and then on to the dispatcher
        // listeners.
        playbackController.addPlaybackListener {

            onPlayerEvent(it)
        }
    }

    fun setAdapter(p: ShortVideoAdapter) {
        // The field and the pager take the new adapter. blockManager keeps the adapter set in init.
        this.adapter = p
        pagerView.adapter = p
    }

    fun setScene(v: String) {
        this._scene = v
    }



    /**
     * 滚动到第一个匹配的内容
     */
    @Suppress("UNUSED")
    fun scrollToFirstMatch(block: (Identifiable) -> Boolean) {
        // No match gives -1, which setCurrentPage ignores, so the pager stays where it is.
        val index = indexOfFirstMatch(block)
        setCurrentPage(index, false)
    }

    /**
     * 滚动到下一个视频
     */
    @Suppress("UNUSED")
    fun scrollToNext() {
        // On the last page the index equals itemCount and the call does nothing.
        setCurrentPage(pagerView.currentItem + 1, smoothScroll = true)
    }

    /**
     * 滚动到上一个视频
     */
    fun scrollToPrevious() {
        setCurrentPage(pagerView.currentItem - 1, smoothScroll = true)
    }

    /**
     * 选中第几页
     */
    fun setCurrentPage(index: Int, smoothScroll: Boolean = false) {
        // Out-of-range indexes are dropped silently, e.g. with 5 items only 0 to 4 move the pager;
        // -1 and 5 do nothing.
        if (index in 0..<adapter.itemCount) {
            pagerView.setCurrentItem(index, smoothScroll)
        }
    }

    /**
     * 获取 ViewPager2 控件
     */
    @get:Suppress("UNUSED")
    val viewPagerProperty: ViewPager2
        get() = pagerView

    /**
     * 对 Adapter 的操作
     */
    fun applyToAdapter(block: ShortVideoAdapter.() -> Unit) {
        // Runs the block with the adapter held at call time as receiver.
        block.invoke(adapter)
    }

    fun addEventListener(listener: Dispatcher.EventListener) {
        Asserts.checkMainThread()
        dispatcher.addEventListener(listener)
    }

    /**
     * Same owner and same holder: nothing happens. New owner only: the first branch moves both
     * observations to the new owner. New holder only: the second branch swaps the data
     * observation. Both new: the first branch removes the old observations and the second observes
     * the new holder.
     */
    fun bindDataSource(lifecycleOwner: LifecycleOwner, holder: ItemProvider<*>) {
        if (this.lifecycleOwner != lifecycleOwner) {
            this.lifecycleOwner?.lifecycle?.removeObserver(this)
            this.dataSourceHolder?.getDataSource()?.removeObserver(this)
            this.lifecycleOwner = lifecycleOwner
            lifecycleOwner.lifecycle.addObserver(this)
            // When the holder is unchanged the second branch is skipped, so the data source is
            // re-observed here under the new owner.
            if (this.dataSourceHolder == holder) {
                holder.getDataSource().observe(lifecycleOwner, this)
            }
        }
        if (this.dataSourceHolder != holder) {
            this.dataSourceHolder?.getDataSource()?.removeObserver(this)
            this.dataSourceHolder = holder
            holder.getDataSource().observe(lifecycleOwner, this)
        }
    }

    fun getDataSourceHolder(): ItemProvider<*>? {
        return dataSourceHolder
    }

    fun getAdapter(): ShortVideoAdapter {
        return adapter
    }

    @JvmName("blockManagerOf") // the property of the same name keeps the JVM getter
    fun getBlockManager(): BlockManager? {
        return blockManager
    }

    /**
     * 获取当前选中的数据
     */
    inline fun <reified T> getCurrentItemData(): T? {
        return try {
            // The reified cast is checked, so an index out of range and an item of another type
            // both end in the catch and give null.
            getListAdapter().items[getPagerView().currentItem] as T?
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 获取第一个匹配的内容的位置
     */
    fun indexOfFirstMatch(block: (Identifiable) -> Boolean): Int {
        // Returns -1 when the list is empty or no item matches.
        adapter.items.filterIsInstance<Identifiable>().forEachIndexed { index, item ->
            if (block(item)) {
                return index
            }
        }
        return -1
    }

    @JvmName("listAdapterOf") // the property of the same name keeps the JVM getter
    fun getListAdapter(): ShortVideoAdapter {
        return this.adapter
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // 添加音频焦点变化监听器
                audioFocusListener = object : AudioFocusObserver {
                    override fun onFocusChange(focusChange: Int) {
                        when (focusChange) {
                            // All three loss kinds pause; only a full gain resumes; other values
                            // are ignored.
                            AudioManager.AUDIOFOCUS_LOSS,  // 失去焦点
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,  // 临时失去焦点
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> pauseIfPlaying()

                            AudioManager.AUDIOFOCUS_GAIN -> resumeIfAvailable()

                            else -> {}
                        }
                    }
                }

                audioFocusListener?.let {
                    AudioFocusManager.instance.addObserver(it)
                }
                // Both values are reset on each ON_CREATE, before the strategy is enabled again
                // for the current scene.
                MyStrategyManager.renderCount = 1
                MyStrategyManager.isRenderPrevious = false
                DsStrategyManager.instance().enable(
                    1, 0, context.applicationContext, _scene
                )
            }

            // Like onChanged, only once the pager has pages: with none there is nothing to bind,
            // and togglePlayback2 would report a failed start.
            Lifecycle.Event.ON_RESUME -> if ((pagerView.getChildAt(0) as? ViewGroup)?.run { childCount > 0 } == true) {
                togglePlayback2(pagerView.currentItem)
            }

            // pauseIfPlaying leaves an already paused or finished player untouched.
            Lifecycle.Event.ON_PAUSE -> pauseIfPlaying()

            // Order: the blocks are destroyed, the focus observer is removed and focus abandoned,
            // then playback is stopped and the scene's preload data cleared.
            Lifecycle.Event.ON_DESTROY -> {
                // 销毁 BlockManager 中的所有块
                blockManager?.onDestroy()

                // 移除监听器
                AudioFocusManager.instance.removeObserver(audioFocusListener!!)

                AudioFocusManager.instance.abandonFocus()
                playbackController.stopPlayback()
                DsStrategyManager.instance().clearAll(_scene)
            }

            else -> {}
        }
    }

    /**
     * 获取 ViewPager2 控件
     */
    @Suppress("UNUSED")
    @JvmName("pagerViewOf") // the property of the same name keeps the JVM getter
    fun getPagerView(): ViewPager2 {
        return pagerView
    }

    fun getScene(): String {
        return _scene
    }

    fun getLogTag(): String {
        return logTag
    }

    private val logTag = "TAG_PLAYER"
    override fun onChanged(t: List<Identifiable>?) {
        // The diff is computed against the old items before they are replaced; a null list counts
        // as empty, so a null update removes every page.
        val diffResult = DiffUtil.calculateDiff(
            ListDiffCallbackFactory.factory.createDiffCallback(adapter.items, t ?: emptyList())
        )

        // 更新数据源
        adapter.items = t ?: emptyList()

        // 分发差异更新
        diffResult.dispatchUpdatesTo(adapter)

        // Both strategy managers get sources built from the whole new list, not only from the
        // changed items.
        DsStrategyManager.instance().setStrategySources((t ?: emptyList()).toStrategySources(), "", _scene)
        MyStrategyManager.instance().setStrategySources((t ?: emptyList()).toStrategySources())

        // ViewPager2 内部列表已有子项时才切换播放
        val hasChildren = (pagerView.getChildAt(0) as? ViewGroup)?.run { childCount > 0 } ?: false
        // Checks the pager's inner RecyclerView; with no laid-out pages there is no VideoView to
        // bind.
        if (hasChildren) {
            togglePlayback2(pagerView.currentItem)
        }
    }

    /**
     * The item check reads pagerView.currentItem while the view lookup uses position; from
     * onPageSelected the two are equal.
     */
    private fun togglePlayback2(position: Int) {
        // 当前项不是 UuidHolder 时停止播放
        if (adapter.items.isNotEmpty() && pagerView.currentItem < adapter.items.size && adapter.items[pagerView.currentItem] !is UuidHolder) {
            // The selected position still reaches the blocks even though nothing plays.
            blockManager?.putData("onPage_selected", position)
            playbackController.stopPlayback()
            return
        }
        // 只有在生命周期处于 RESUMED 状态时才播放
        val lifecycle = currentLifecycle() ?: return
        // Playback starts only in RESUMED; pages selected while paused start later from ON_RESUME
        // through togglePlayback2 on the current page.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            // Playback is not started here; the ON_RESUME branch of onStateChanged calls this
            // method again for the current page.
            return
        }

        // 获取对应页面的 VideoView
        val videoView = findVideoViewAt(pagerView, position)
        // Covers a page that is not laid out yet and an item view with no video_view tag;
        // listeners get a MessageEvent instead.
        if (videoView !is VideoView) {
            dispatcher.obtain(MessageEvent::class.java, this).apply { text = "当前页面未找到 VideoView" }.dispatch()
            return
        }
        // Audio focus is requested before binding and starting, and only once a VideoView has been
        // found.
        AudioFocusManager.instance.requestFocus()
        //绑定VideoView

        if (playbackController.videoView() == null) {
            LOG.E(
                logTag, "ShortVideoPageView#togglePlayback()  bind() & startPlayback()  mController 中无videoView，开始播放"
            )
            // First use: the controller has no view yet, so it is bound and started without a
            // stop.
            playbackController.bind(videoView)
            tryStartPlayback()
        } else {
            // With a view already bound, the position must also index an item; otherwise a
            // MessageEvent is sent and nothing is rebound.
            if (adapter.items.size <= position || adapter.items[position] == null) {
                LOG.E(logTag, "ShortVideoPageView#togglePlayback()  当前没有item 或 item 不可播放")
                dispatcher.obtain(MessageEvent::class.java, this).apply { text = "当前页面未找到 数据" }.dispatch()
                return
            }
            // 如果已有，但不是同一个 VideoView，先停止再重新绑定
            if (videoView != playbackController.videoView()) {
                LOG.E(
                    logTag,
                    "ShortVideoPageView#togglePlayback() stopPlayback() &  bind()  mController 有不同的中不同的videoView "
                )
                playbackController.stopPlayback()
                playbackController.bind(videoView)
            }
            LOG.E(logTag, "ShortVideoPageView#togglePlayback() startPlayback()   开始播放")
            tryStartPlayback()
        }
        // 把参数塞进 data
        if (position < adapter.items.size) {
            val pageItem = adapter.items[position]
            blockManager?.putData("page_item", pageItem)
        }
        // 把参数塞进 data
        blockManager?.putData("onPage_selected", position)
    }


    /**
     * Turns hardware decoding off, clears the scene's strategy data and reports a change with the
     * payload "updateUrl" for every item so that bound pages rebind.
     */
    private fun refreshUrls() {
        setHardwareDecodeEnabled(false)
        DsStrategyManager.instance().clearAll(_scene)
        adapter.notifyItemRangeChanged(0, adapter.items.size, "updateUrl")
    }


    /**
     * Listeners receive the event before any of the reactions below run.
     */
    private fun onPlayerEvent(event: Event) {
        dispatcher.dispatchEvent(event)
        when (event.code()) {
            1003, 20001 -> {
                DsStrategyManager.instance().updatePage(_scene)
            }

            2008 -> {
                val player: Player? = event.owner(Player::class.java)
                // Only a non-looping player moves on; on the last page scrollToNext does nothing,
                // but completed_event is still set.
                if (player != null && !player.isLooping()) {
                    // 播放完成时自动切换到下一个视频
                    blockManager?.putData("completed_event", true)
                    scrollToNext()
                }
            }

            2009 -> {
                // -1 when the event is not a StateError or carries no exception, and that value
                // falls to the empty branch.
                val code: Int = (event as? StateError)?.e?.code ?: -1
                when (code) {
                    // 该错误码时刷新播放地址
                    -499981 -> refreshUrls()
                    else -> {}
                }
            }

            /**
             * 切换播放源
             */
            3004 -> {
                // Uses the media id of the bound view's data source, or an empty string when no
                // view or source is bound.
                DsStrategyManager.instance()
                    .changePlay(playbackController.videoView()?.getDataSource()?.getMediaId() ?: "", _scene)
            }

            else -> {}
        }
    }

    /**
     * 发送播放事件并开始播放
     */
    private fun tryStartPlayback() {
        // Guards both callers; with no bound view only a MessageEvent is sent.
        if (playbackController.videoView() == null) {
            dispatcher.obtain(MessageEvent::class.java, this).apply { text = "未绑定 videoView" }.dispatch()
            return
        }

        // Listeners see the PlayEvent before the controller starts playing.
        dispatcher.obtain(PlayEvent::class.java, this).dispatch()
        playbackController.startPlayback()
    }


    /**
     * 获取指定页面的 VideoView
     */
    private fun findVideoViewAt(pager: ViewPager2, position: Int): View? {
        // The first child of a ViewPager2 is taken to be its inner RecyclerView; the cast throws
        // if it is not one.
        val recyclerView = pager.getChildAt(0) as RecyclerView
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        val itemView = layoutManager?.findViewByPosition(position) // 获取指定索引的 Item
        return if (layoutManager != null && itemView != null) {
            // Item views carry their VideoView as the tag under R.id.video_view; pages that are
            // not laid out give null.
            itemView.getTag(R.id.video_view) as View? // 查找 VideoView
        } else {
            null
        }
    }

    /**
     * 获取当前生命周期
     */
    private fun currentLifecycle(): Lifecycle? {
        return lifecycleOwner?.lifecycle
    }


    private fun pauseIfPlaying() {
        val player = playbackController.player()
        // Pauses only a player that is not paused and is either looping or not completed, so a
        // finished non-looping video is left as it is.
        if (player != null && !player.isPaused() && (player.isLooping() || !player.isCompleted)) {
            playbackController.pausePlayback()
        }
    }

    private fun resumeIfAvailable() {
        // Same item test as togglePlayback2: when the current item is not a UuidHolder, focus gain
        // starts nothing.
        if (adapter.items.isNotEmpty() && pagerView.currentItem < adapter.items.size && adapter.items[pagerView.currentItem] !is UuidHolder) {
            return
        }
        // Resumes only a view that is already bound; tryStartPlayback also sends a PlayEvent.
        if (playbackController.videoView() != null) {
            tryStartPlayback()
        }
    }

    /**
     * Removes every dispatcher listener at once, on the main thread only.
     */
    fun removeAllListeners() {
        Asserts.checkMainThread()
        dispatcher.removeAllEventListener()
    }

    fun removeEventListener(listener: Dispatcher.EventListener) {
        Asserts.checkMainThread()
        dispatcher.removeEventListener(listener)
    }
}
