/*
 * Runs the short-drama playback screen. The companion launcher packs a drama id, optional JSON
 * seed data, a source and restore flags into an activity intent, and the fragment reads them back
 * lazily from its arguments. On view creation it builds a vertical pager over the detail view
 * model, registers episode and mid-feed ad delegates, and attaches playback blocks. Page changes,
 * player events and load states then run through private handlers that update the view model,
 * tracker, read-duration timer and task view. Lifecycle callbacks save cold-read history, toggle
 * the forced flag and release ads and the task view.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.event2.MessageEvent
import app.newuser.NewUserDialogHelper
import app.ixdatra.IxdaTraDetail
import com.alibaba.fastjson.JSON
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.utils.event.Event
import com.drakeet.multitype.MultiTypeAdapter
import com.torbedor.app.vod.scene.ui.guanyue.IxdaTraActivity
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.AdMiddleFeedData
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.AdMiddleFeedItemDelegate
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.AdMiddleFeedViewModel
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.PlayerTechTrace
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.block.BottomBannerAdBlock
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.block.EpisodeDialogBlock
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.block.PlayBackBlock
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.block.SceneBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.PlayTimeTracker
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.Episode
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.itemdelegate.IxdaTraDetailDelegate
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.toEpisodeModel
import com.torbedor.iReader.account.IAccountChangeCallback
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper
import com.torbedor.iReader.bookshelf.coldread.toReadHistory
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.task.ReadDurationTracker
import com.torbedor.iReader.task.TaskMgr
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.presenter.FragmentPresenter
import com.torbedor.utils.LOG
import data.source.Identifiable
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import ixdatra.IxdaTraTaskView
import ixdatra.toBundle
import video.model.LoadState

/**
 * Listens for account changes so the task view can refetch its task after a login switch.
 */
class IxdaTraDetailFragment : BaseFragment<FragmentPresenter<*>>(), IxdaTraCallback.Callback, IAccountChangeCallback {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(
            context: Context?,
            playId: Int,
            from: String? = null,
            playData: String = "",
            needRestorePlayLocation: Boolean = false,
            episodeOrder: Int = -1,
        ) {
            // Every argument is written, even at its default, so the lazy readers below find the
            // keys that start() sets.
            val intent = Intent(context, IxdaTraActivity::class.java)
            val bundle = Bundle()
            bundle.putInt(ARG_PLAY_ID, playId)
            bundle.putString(ARG_PLAY_DATA, playData)
            bundle.putString(ARG_FROM, from)
            // Read back as useHistory and copied into the view model's needRestoreProgress when
            // the view model is first resolved.
            bundle.putBoolean(ARG_USE_HISTORY, needRestorePlayLocation)
            bundle.putInt(ARG_EPISODE_ORDER, episodeOrder)
            intent.putExtras(bundle)
            context?.startActivity(intent)
        }

        const val ARG_FROM = "from"
        const val ARG_PLAY_ID = "short_play_id"
        const val ARG_EPISODE_ORDER = "episode_order"
        const val ARG_PLAY_DATA = "short_play_data"
        const val ARG_USE_HISTORY = "play_location_use_history"
        const val SOURCE_TOUFANG = "toufang"
    }

    /**
     * Bundle.getInt returns 0 for a missing key, and null arguments also give 0, so onCreate
     * treats any id of 0 or below as invalid.
     */
    val playId by lazy { arguments?.getInt(ARG_PLAY_ID) ?: 0 }
    val playData by lazy { arguments?.getString(ARG_PLAY_DATA) }
    val from by lazy { arguments?.getString(ARG_FROM) ?: "" }
    val useHistory by lazy { arguments?.getBoolean(ARG_USE_HISTORY) ?: false }
    /**
     * start() always writes this key, so its default of -1 round-trips; only arguments built
     * elsewhere without the key read as 0.
     */
    val episodeOrder by lazy { arguments?.getInt(ARG_EPISODE_ORDER) ?: 0 }
    /**
     * The first access in onCreate also forces the lazy viewModel, because the callback comes from
     * it.
     */
    val tracker by lazy { IxdaTraTracker(viewModel.createCallback(this)) }

    val playReadDuration by lazy { ReadDurationTracker.create() }
    private val sceneTag = "short_play"
    private var bottomBannerAdBlock: BottomBannerAdBlock? = null
    /**
     * bookId and needRestoreProgress are set once, on first access, so later argument changes
     * are not seen by the view model.
     */
    private val viewModel by lazy {
        // Scoped to this fragment, so the same instance comes back across configuration changes,
        // and each new fragment instance reapplies both fields to it.
        ViewModelProvider(this).get(IxdaTraDetailViewModel::class.java).apply {
            bookId = playId
            needRestoreProgress = useHistory
        }
    }
    private var taskView: IxdaTraTaskView? = null
    /**
     * Shares the fragment scope with viewModel; it is wired to the pager in onViewCreated before
     * any page selection reaches it.
     */
    private val adMiddleFeedViewModel by lazy {
        ViewModelProvider(this).get(AdMiddleFeedViewModel::class.java)
    }
    /**
     * Holds the episode whose first frame last rendered; onEpisodeChanged compares its playId with
     * the new one to detect a move into another drama.
     */
    var lastPlayedItem: IxdaTraDetail.EpisodeItem? = null
    var sceneView: ShortVideoSceneView? = null
    var enterReported = false
    /**
     * Gates reportEnterPage and the mobile-data toast so they fire only once per fragment
     * instance.
     */
    var isFirstPlay = true
    /**
     * Holds drama playIds, not episode ids, and gains one entry on every first frame, so it can
     * contain repeats; only contains() reads it.
     */
    private val shownEpisodeIds = arrayListOf<Int>()

    /**
     * True only when the launch source equals SOURCE_TOUFANG exactly.
     */
    private val isToufangSource: Boolean
        get() = TextUtils.equals(from, SOURCE_TOUFANG)

    private val isNonWifi: Boolean
        get() {
            val type = Device.d()
            return type != -1 && type != 3
        }

    private fun scheduleUpload() {
        TaskMgr.getInstance().uploadTasks()
    }

    override fun onBeforeAccountChange(oldUserName: String?, newUserName: String?): Boolean {
        return false
    }

    override fun onAfterAccountChange(oldUserName: String?, newUserName: String?): Boolean {
        // Uses the same drama id and argument as the first fetch in onViewCreated.
        taskView?.fetcherTask(this.playId, 4000)
        return false
    }

    override fun enableScrollRight(): Boolean {
        return false
    }

    override fun enableGesture(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tracker.source = from
        tracker.targetDramaId = this.playId
        tracker.dramaId = this.playId
        tracker.playPosition = 0
        tracker.episodeId = 0
        // Seeds the tracker before any network load. For example,
        // {"name":"A","episode_list":[{"id":12}]} sets dramaName to "A" and both playPosition and
        // episodeId to 12; an empty list or a missing id leaves both at 0.
        if (!TextUtils.isEmpty(playData)) {
            val playData = JSON.parseObject(playData)
            if (playData.containsKey("name")) {
                tracker.dramaName = playData.getString("name")
            }
            if (playData.containsKey("episode_list")) {
                val episodeListArray = JSON.parseArray(playData.getString("episode_list"))
                if (episodeListArray.size > 0) {
                    val episodeObj = episodeListArray.getJSONObject(0)
                    if (episodeObj.containsKey("id")) {
                        tracker.playPosition = episodeObj.getInteger("id")
                        tracker.episodeId = episodeObj.getInteger("id")
                    }
                }
            }
        }
        // An id of 0 or below reports a failed exit and skips the continue-read and
        // PlayTimeTracker steps; a valid id reports success instead.
        if (this.playId <= 0) {
            tracker.onExit(false, "未获取正确第短剧 id")
            return
        }
        tracker.onExit(true, "")
        ContinueReadHelper.onRealReadStateChanged(true)
        PlayTimeTracker.release()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ShortVideoSceneView(inflater.context).apply {
            setBackgroundColor(resources.getColor(com.vellelor.iReaderFree.R.color.zyvod_color_000000))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast holds because onCreateView always returns a ShortVideoSceneView.
        val view = view as ShortVideoSceneView
        sceneView = view
        PlayerTechTrace(view, viewLifecycleOwner)
        val pageView = view.pageView
        pageView.bindDataSource(viewLifecycleOwner, viewModel)
        pageView.applyToAdapter {
            register(IxdaTraDetail.EpisodeItem::class.java, IxdaTraDetailDelegate { this@IxdaTraDetailFragment })
            // The ad delegate is registered only when the page view has a block manager, which the
            // ad blocks below also need.
            if (pageView.blockManager != null) {
                register(AdMiddleFeedData::class.java, AdMiddleFeedItemDelegate(adMiddleFeedViewModel))
            }
        }
        // Kept in a field so page selections and onDestroy can reach it. This block and
        // PlayBackBlock attach to the scene view, the other two to the page view.
        bottomBannerAdBlock = BottomBannerAdBlock(viewModel, sceneTag)
        sceneView?.blockManager?.addBlock(bottomBannerAdBlock)
        sceneView?.blockManager?.addBlock(PlayBackBlock(this, viewModel))
        pageView.blockManager?.addBlock(SceneBlock(this, viewModel))
        pageView.blockManager?.addBlock(EpisodeDialogBlock(this, viewModel))
        pageView.addEventListener {
            handlePlayerEvent(view, this, it)
        }

        val pager = pageView.viewPager
        adMiddleFeedViewModel.init(pageView, pager, viewModel, sceneTag)
        // Each emitted pair carries a visibility flag and the ad it applies to.
        adMiddleFeedViewModel.resultLiveData.observe(viewLifecycleOwner) {
            dispatchAdVisibility(this, pageView, it)
        }

        // Defers page-selected work until scrolling stops. For example, a drag from page 2 to 3
        // calls onPageSelected(3) while dragging or settling, so 3 is stored and only dispatched
        // when the state returns to idle.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            private var scrollState = ViewPager2.SCROLL_STATE_IDLE
            private var pendingPosition = -1
            private var itemUuid: String? = null
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                scrollState = state
                LOG.D("中插信息流广告_", "ON_PAGE_SELECTED AdapterCallbacks  onPageScrollStateChanged: $state")
                if (scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                    // pendingPosition is cleared once dispatched, so a later IDLE state does not
                    // re-dispatch it; the uuid check in dispatchPageSelected absorbs same-item repeats.
                    if (pendingPosition >= 0) {
                        dispatchPageSelected(pendingPosition)
                        pendingPosition = -1
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                LOG.I("中插信息流广告_", "ON_PAGE_SELECTED AdapterCallbacks  onPageSelected: $position")
                if (scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                    dispatchPageSelected(position)
                } else {
                    pendingPosition = position
                }
            }

            // Indexes outside the adapter and items that are not Identifiable are ignored. An item
            // with the same uuid2 as the last one dispatched returns early, so repeated selections
            // of one item do no work.
            private fun dispatchPageSelected(i: Int) {
                val adapter = pager.adapter as MultiTypeAdapter
                adapter.items.getOrNull(i)?.let { item ->
                    if (item is Identifiable) {
                        if (item.uuid2 == itemUuid) {
                            LOG.D("中插信息流广告_", "ON_PAGE_SELECTED AdapterCallbacks item.uuid == itemUuid return!!!")
                            return
                        }
                        LOG.E("中插信息流广告_", "ON_PAGE_SELECTED AdapterCallbacks  realPageSelect: $i, item:${item.uuid2}")
                        itemUuid = item.uuid2
                        if (item is IxdaTraDetail.EpisodeItem) {
                            viewModel.currentEpisode = item.toEpisodeModel()
                        }
                        // Given the adapter index, so the view model can load earlier episodes as
                        // the user nears the top of its list.
                        viewModel.loadPrevious(i)
                        adMiddleFeedViewModel.onItemExposed(i, item)
                        bottomBannerAdBlock?.onPageSelected(i, item)
                    }
                }
            }
        })
        // The view model handles both refresh and load-more. Pull-to-refresh is disabled, and
        // onRefresh here starts the first load.
        view.setRefreshListener(viewModel)
        view.setLoadMoreListener(viewModel)
        view.setRefreshEnabled(false)
        view.finishLoadMore()
        viewModel.onRefresh()
        viewModel.state.observe(viewLifecycleOwner) {
            handleStateChange(view, this, it)
        }
        // Created only while the fragment has an activity; every later use goes through a
        // null-safe call.
        taskView = activity?.let {
            IxdaTraTaskView(it).apply {
                setDefaultStyleType(4)
                fetcherTask(this@IxdaTraDetailFragment.playId, 4000)
                setReadTaskReadDuration(playReadDuration)
            }
        }
        if (isToufangSource) {
            ColdReadIxdaTraMgr.recordUserOpenIxdaTra()
        }
    }

    private fun handlePlayerEvent(sceneView: ShortVideoSceneView, fragment: IxdaTraDetailFragment, event: Event) {
        // Each branch that needs the current episode reads the adapter item at the pager's current
        // position. Any exception, such as an empty list, is swallowed, and ads or other types
        // fail the cast, so those paths see null.
        when (event.code()) {
            // playback started: resume read-duration tracking
            2004 -> {
                var episodeItem: IxdaTraDetail.EpisodeItem? = null
                try {
                    val currentItem = sceneView.pageView.listAdapter.items.let {
                        it[sceneView.pageView.pagerView.currentItem]
                    }
                    episodeItem = currentItem as? IxdaTraDetail.EpisodeItem
                } catch (e: Exception) {
                }
                if (episodeItem != null) {
                    fragment.taskView?.setSensorsInfo(episodeItem.toBundle())
                }
                fragment.taskView?.startReadTask()
                // Task view and read-duration timer start together here and pause together in both
                // the pause and error branches.
                fragment.playReadDuration.start()
            }

            // first frame rendered
            3004 -> {
                var episodeItem: IxdaTraDetail.EpisodeItem? = null
                try {
                    val currentItem = sceneView.pageView.listAdapter.items.let {
                        it[sceneView.pageView.pagerView.currentItem]
                    }
                    episodeItem = currentItem as? IxdaTraDetail.EpisodeItem
                } catch (e: Exception) {
                }
                if (episodeItem != null) {
                    // The first frame, not page selection, is what the cold-read history and
                    // enter-page report follow.
                    fragment.viewModel.currentEpisode = episodeItem.toEpisodeModel()
                    fragment.onEpisodePlayStart(episodeItem)
                    fragment.onEpisodeChanged(episodeItem)
                }
                fragment.tracker.onFirstFrame(true, "")
                if (!fragment.enterReported) {
                    // enterReported keeps this call to the first rendered frame of this fragment
                    // instance.
                    NewUserDialogHelper.getInstance().onPlaceBookAgain(fragment.activity, TextUtils.equals(fragment.from, SOURCE_TOUFANG))
                    fragment.enterReported = true
                }
            }

            // start of play request
            100001 -> {
                var episodeItem: IxdaTraDetail.EpisodeItem? = null
                try {
                    val currentItem = sceneView.pageView.listAdapter.items.let {
                        it[sceneView.pageView.pagerView.currentItem]
                    }
                    episodeItem = currentItem as? IxdaTraDetail.EpisodeItem
                } catch (e: Exception) {
                }
                if (episodeItem != null) {
                    // Refreshes the tracker's ids from the current item so start-play reports name
                    // the episode being requested, not the launch seed.
                    fragment.tracker.dramaId = episodeItem.playId
                    fragment.tracker.dramaName = episodeItem.playName
                    fragment.tracker.episodeId = episodeItem.id
                }
                fragment.tracker.onStartPlay(true, "")
            }

            // play request failed
            100002 -> {
                // Only a MessageEvent carries text; any other event, or empty text, falls back to
                // the fixed parser-error reason.
                var reason = (event as? MessageEvent)?.text ?: ""
                if (TextUtils.isEmpty(reason)) {
                    reason = "播放器内部解析错误"
                }
                fragment.tracker.onStartPlay(false, reason)
            }

            // playback paused
            2005 -> {
                fragment.taskView?.pauseReadTask()
                fragment.playReadDuration.pause()
            }

            // playback error
            2009 -> {
                // The message comes from the StateError's exception, or stays empty for other
                // event types.
                fragment.tracker.onFirstFrame(false, (event as? StateError)?.e?.message ?: "")
                fragment.taskView?.pauseReadTask()
                fragment.playReadDuration.pause()
            }
        }
    }

    private fun dispatchAdVisibility(fragment: IxdaTraDetailFragment, pageView: ShortVideoPageView, it: Pair<Boolean, AdMiddleFeedData>) {
        LOG.I("中插信息流广告_", "ON_PAGE_SELECTED  adShowState: $it")
        // The page view's context must be an Activity, or this cast throws.
        fragment.adMiddleFeedViewModel.onAdVisibilityChanged(pageView.context as Activity, it.first, it.second)
    }

    private fun handleStateChange(sceneView: ShortVideoSceneView, fragment: IxdaTraDetailFragment, state: LoadState) {
        when (state) {
            is LoadState.Loading -> {
                sceneView.finishLoadMore()
            }

            is LoadState.Success -> {
                // A failed load (below) passes false for hasNext, so the footer offers no more
                // pages after an error.
                sceneView.setFooterState(true, state.isRefresh, state.hasNext)
                if (state.isRefresh) {
                    // After a refresh with a page of 1 or more, scrolling is posted to the scene
                    // view so it runs after the current message, once the pager holds the new
                    // items.
                    if (fragment.viewModel.page >= 1) {
                        fragment.sceneView?.post {
                            scrollToPlayingEpisode(fragment)
                        }
                    }
                }
            }

            is LoadState.Error -> {
                sceneView.setFooterState(false, state.isRefresh, false)
                if (TextUtils.isEmpty(state.msg)) {
                    // An empty error message is reported as a network error.
                    fragment.tracker.onStartPlay(false, "网络错误")
                } else {
                    fragment.tracker.onStartPlay(false, state.msg)
                }
            }

            else -> Unit
        }
    }

    private fun scrollToPlayingEpisode(fragment: IxdaTraDetailFragment) {
        fragment.sceneView?.pageView?.scrollToFirstMatch {
            // Matches episode order to the view model's page; with page 5, the first episode whose
            // order is 5 is scrolled to, and nothing moves if none matches.
            it is IxdaTraDetail.EpisodeItem && it.order == fragment.viewModel.page
        }
    }

    /**
     * Called from the first-frame branch; only the first call reports entry and may show the
     * mobile-data toast.
     */
    fun onEpisodePlayStart(item: IxdaTraDetail.EpisodeItem) {
        if (isFirstPlay) {
            isFirstPlay = false
            reportEnterPage(item)
            if (isNonWifi) {
                PluginRely.showToast("当前为非wifi网络，请注意流量消耗")
            }
        }
    }

    /**
     * Trace: the first episode of drama 7 finds no previous item, so it syncs nothing and shows no
     * toast. A later episode of drama 7 skips the block. An episode of drama 9 saves drama 7's
     * history, moves drama 7 to the front if it exists, and shows the toast because 9 is not yet
     * in shownEpisodeIds.
     */
    private fun onEpisodeChanged(item: IxdaTraDetail.EpisodeItem) {
        val playId = item.playId
        if (lastPlayedItem == null || playId != lastPlayedItem?.playId) {
            // 更新冷读历史
            lastPlayedItem?.let {
                ColdReadIxdaTraMgr.syncReadHistory(it.toReadHistory())
            }
            // Checks the previous drama's id, since lastPlayedItem still refers to it at this
            // point.
            val isDramaExist = ColdReadIxdaTraMgr.isDramaExist(lastPlayedItem?.playId?.toString())
            if (isDramaExist) {
                lastPlayedItem?.let {
                    ColdReadIxdaTraMgr.moveDramaToFirstWithOrder(
                        it.playId.toString(), lastPlayedItem?.order ?: 0, lastPlayedItem?.currentCount ?: 0
                    )
                }
            }
            if (lastPlayedItem != null && !shownEpisodeIds.contains(item.playId)) {
                PluginRely.showToast("当前短剧已播完，为您推荐下一个短剧")
            }
        }
        // Recorded after the check above, so the toast fires only on the first entry into a given
        // drama.
        shownEpisodeIds.add(item.playId)
        lastPlayedItem = item
    }

    /**
     * Called on first play and on every resume with lastPlayedItem, so a resume before any first
     * frame sends nothing.
     */
    private fun reportEnterPage(item: IxdaTraDetail.EpisodeItem?) {
        val jsonObjectJSONObject = JSONObject()
        if (item == null) {
            return
        }
        jsonObjectJSONObject.put("duanju_name", item.playName) // 短剧名称
        jsonObjectJSONObject.put("duanju_id", item.playId.toString()) // 短剧ID
        jsonObjectJSONObject.put("juji_id", item.id.toString()) // 剧集ID
        SensorsDataHelper.trackWithPageCheck("enter_play_page", jsonObjectJSONObject)
    }

    override fun onResume() {
        // Both fields are set before super.onResume so the base class sees this page's name and
        // type.
        mPage = "播放页"
        mPageType = "play"
        super.onResume()
        taskView?.onResumeFromFragment(this)
        adMiddleFeedViewModel.onResume()
        ColdReadIxdaTraMgr.setForcedIxdaTra(true)
        AdUtil.onShortVideoFragmentLifeCircle("on_resume")
        reportEnterPage(lastPlayedItem)
    }

    override fun onPause() {
        super.onPause()
        // The current pager item is saved on every pause, whichever episode last rendered a frame.
        saveColdReadHistory()
        playReadDuration.onVisibilityChanged()
        // The upload runs 1500 ms later on the scene view's handler; if the view is null, no
        // upload is scheduled.
        sceneView?.postDelayed({ scheduleUpload() }, 1500)
        ColdReadIxdaTraMgr.setForcedIxdaTra(false)
        AdUtil.onShortVideoFragmentLifeCircle("on_pause")
    }

    /**
     * Uses the same guarded lookup as the player handlers. Only an episode item is synced, saved
     * as a cold book and moved to the front with its order and count.
     */
    private fun saveColdReadHistory() {
        val currentEpisodeItem = sceneView?.pageView?.let {
            try {
                it.listAdapter.items[it.pagerView.currentItem] as? IxdaTraDetail.EpisodeItem
            } catch (e: Exception) {
                null
            }
        }
        currentEpisodeItem?.apply {
            val longPlayHistory = currentEpisodeItem.toReadHistory()
            ColdReadIxdaTraMgr.syncReadHistory(longPlayHistory) // 保存播放历史
            ColdReadIxdaTraMgr.saveColdBook(longPlayHistory)
            ColdReadIxdaTraMgr.moveDramaToFirstWithOrder(
                currentEpisodeItem.playId.toString(), currentEpisodeItem.order, currentEpisodeItem.currentCount
            )
        }
    }

    /**
     * Reports shelf placement and user exit before finishing the host activity.
     */
    fun exitPlay() {
        NewUserDialogHelper.getInstance().onBookPlacedShelf(TextUtils.equals(from, SOURCE_TOUFANG))
        tracker.onUserExit()
        activity?.finish()
    }

    /**
     * Returns null when the view is not created, the pager index is invalid, or the current item
     * is not an episode.
     */
    fun currentEpisode(): Episode? {
        val episodeItem = sceneView?.pageView?.let {
            var episodeItem: IxdaTraDetail.EpisodeItem? = null
            try {
                episodeItem = it.listAdapter.items[it.pagerView.currentItem] as? IxdaTraDetail.EpisodeItem
            } catch (e: Exception) {
            }
            episodeItem
        }

        return episodeItem?.toEpisodeModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The task view is detached from the fragment before it is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        adMiddleFeedViewModel.destroyAds()
        bottomBannerAdBlock?.onDestroy()
        taskView?.onDetachFromFragment()
        taskView?.release()
    }
}
