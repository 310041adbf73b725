/*
 * Manages ads inserted between pages of a ViewPager2 short-video feed, using two ad position
 * managers from AdProxy: one for feed ads and one for reward-video ads. On each page exposure,
 * onItemExposed reports the ad impression if the page is an ad. It then asks the feed manager
 * whether another ad should be prepared and drops ads already scrolled past. Prepared ads come
 * back as callback replies, which insert an AdMiddleFeedData page and record it in insertedAds.
 * Close and ad-free replies remove those pages and report the dismissal. Call init before anything
 * else, because every other method reads the lateinit page view, adapter or view model.
 */
package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.viewpager2.widget.ViewPager2
import app.ad.command.AdCommands
import app.ad.reward.RewardViewController
import app.ixdatra.IxdaTraDetail
import com.drakeet.multitype.MultiTypeAdapter
import com.torbedor.ad.api.AdProxy
import com.torbedor.ad.api.Callback
import com.torbedor.ad.api.IAdPosManager
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.IxdaTraDetailViewModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.utils.LOG
import data.source.Identifiable

class AdMiddleFeedViewModel : ViewModel() {
    companion object {
        private const val TAG = "中插信息流广告_"
        /**
         * Bundle keys exchanged with the ad managers; the hash-code key carries an ad view's
         * hashCode so each show, resume, hide, dismiss or insert report names one specific
         * inserted ad.
         */
        private const val EXTRA_MIDDLE_AD_HASH_CODE = "COMMAND_MIDDLE_AD_HASH_CODE"
        private const val EXTRA_MIDDLE_AD_REWARD_TYPE = "COMMAND_MIDDLE_AD_TYPE_REWARD"
        private const val EXTRA_MIDDLE_AD_IS_REWARD = "isRewardVideo"
        private const val EXTRA_MIDDLE_AD_IS_SELECTED = "isSelect"
        private const val EXTRA_MIDDLE_AD_ORDER = "order"
    }

    @SuppressLint("StaticFieldLeak")
    private lateinit var pageView: ShortVideoPageView
    /**
     * Taken from the pager in init; its items list is what position checks and indexOf lookups run
     * against.
     */
    private lateinit var adapter: MultiTypeAdapter
    private lateinit var viewModel: IxdaTraDetailViewModel
    /**
     * Stays null until init; every call goes through ?. so a manager that was not obtained turns
     * that call into a no-op.
     */
    private var adPosManager: IAdPosManager? = null
    private var rewardAdPosManager: IAdPosManager? = null
    private var isIxdaTra = false

    /**
     * Receives the page view in init, is told the current position on every exposure, shows the
     * reward video and is dismissed on resume.
     */
    private val exposureTracker = RewardViewController()

    val resultLiveData = MutableLiveData<Pair<Boolean, AdMiddleFeedData>>()

    // 已插入的中插广告集合
    private val insertedAds = mutableListOf<AdMiddleFeedData>()

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Reads the page now shown and, if it is an inserted ad not yet marked exposed, reports
     * onAdShow with that ad view's hash code, then sets hasExpose so the report happens once per
     * ad.
     */
    private val exposureCheck = Runnable {
        val position = pageView.viewPager.currentItem
        val item = adapter.items.getOrNull(position)
        if (item is AdMiddleFeedData) {
            // 当前页为中插广告且尚未曝光时上报曝光
            if (!item.hasExpose) {
                adPosManager?.onAdShow(pageView.context as Activity, Bundle().also {
                    it.putInt(EXTRA_MIDDLE_AD_HASH_CODE, item.adView.hashCode())
                })
                item.hasExpose = true
            }
        }
    }

    private fun startRewardVideo() {
        exposureTracker.runShowOnUiThread()
    }

    fun destroyAds() {
        adPosManager?.onDestroy()
        rewardAdPosManager?.onDestroy()
    }

    /**
     * Asks the feed manager, through a transact bundle, whether an ad should be prepared after
     * this item. The reply's needInsertMiddleAdNext integer chooses the path: 1 loads a feed ad
     * and 2 loads a reward ad. A missing reply or any other value returns false. Loading only
     * starts the request; insertion happens later in the manager callbacks.
     */
    private fun requestInsertAd(
        itemId: String,
        itemPosition: Int,
        startInPosition: Float,
        itemCount: Int,
        itemType: Int,
        playId: String
    ): Boolean {
        LOG.E(
            TAG,
            "[主工程] 尝试插入中插广告广告 position $itemPosition  ，剧集id $itemId " +
                    "剧集总数 $itemCount 当前视频类型itemType: $itemType"
        )
        val result = adPosManager?.transact(
            buildAdBundle(
                itemId, startInPosition, itemPosition, itemCount, itemType, playId
            ), null
        )

        // The reply is always read from the feed manager, even when the reward manager is the one
        // that loads. A null result from a missing manager falls to the else branch.
        when (result?.getInt(AdCommands.needInsertMiddleAdNext, 0)) {
            1 -> {
                Log.e(
                    TAG,
                    "[主工程] 开始加信息流视频广告 "
                )
                adPosManager?.loadAd(pageView.context as Activity, Bundle().also {
                })
            }

            2 -> {
                Log.e(
                    TAG,
                    "[主工程] 开始缓存广告激励视频广告 "
                )
                rewardAdPosManager?.loadAd(pageView.context as Activity, Bundle().apply {
                    putBoolean(EXTRA_MIDDLE_AD_IS_REWARD, true)
                })
                Log.e("devuser", "middleRewardAdManager?.loadA2222222")

            }

            else -> return false
        }
        return true
    }

    private fun removeMiddleAd(itemPosition: Int) {
        // Runs as a posted message on the page view, so the adapter indexes it checks are those
        // current when the message runs. An ad is removed once it is more than one page behind.
        // Example: at position 5, ads at index 3 or lower go, while the ad at index 4, just
        // behind, stays. indexOf gives -1 for an ad no longer in the adapter, so such an entry is
        // also dropped from the list once position is 1 or more.
        pageView.post {
            // 移除已经滑过的中插广告
            val removed = insertedAds.filter { ad ->
                adapter.items.indexOf(ad) < itemPosition - 1
            }
            insertedAds.removeAll(removed)
                if (removed.isNotEmpty()) {
                    viewModel.removeItems(removed)
                    removed.forEach {
                        adPosManager?.onAdDismiss(pageView.context as Activity, Bundle().also { it1 ->
                            it1.putInt(EXTRA_MIDDLE_AD_HASH_CODE, it.adView.hashCode())
                        })
                    }
                }
        }
    }

    /**
     * Entry point for every page that becomes visible; it returns at once when neither manager
     * exists.
     */
    fun onItemExposed(position: Int, item: Any?) {
        if (adPosManager == null && rewardAdPosManager == null) {
            return
        }
        exposureTracker.updatePosition(position)
        // Holds the item's order as the ad start position sent to the ad module, and stays 0 for
        // items that are neither ads nor episodes.
        var chapterIndex = 0f
        if (item is Identifiable) {
            val uuid = item.uuid2
            LOG.E(TAG, "[主工程]  ！当前位置 item uid $uuid")
            when (item) {
                is AdMiddleFeedData -> {
                    chapterIndex = item.order.toFloat()
                    LOG.E(
                        TAG,
                        "[主工程]  当前广告类型 是否时激励视频 ${item.isRewardVideo}  item uid $uuid"
                    )
                    // isRewardAdEnabled always returns true, so this branch is chosen by
                    // item.isRewardVideo alone.
                    if (isRewardAdEnabled() && item.isRewardVideo) {
                        if (!item.hasExpose) {
                            LOG.E(
                                TAG,
                                "[主工程] 本次为激励式频广告 开始播放 ！当前位置 $position item uid $uuid"
                            )
                            startRewardVideo()
                        }
                        // hasExpose is set whether or not the video was started, so scrolling back
                        // to the same ad page does not start it again.
                        item.hasExpose = true
                        LOG.E(TAG, "[主工程] 当前时激励视频 设置广告曝光  item uid $uuid")
                        pageView.post {
                            // Posted, so adapter.itemCount is read when the message runs, after
                            // any pending list changes have been applied.
                            requestInsertAd(
                                itemId = uuid,
                                itemPosition = position,
                                startInPosition = chapterIndex,
                                itemCount = adapter.itemCount,
                                itemType = 2,
                                playId = "-1"
                            )
                        }
                        removeMiddleAd(position)
                        // Returns after its own removeMiddleAd call, so the call at the end of the
                        // method does not run a second time for reward ads.
                        return
                    } else {
                        LOG.E(
                            TAG,
                            "[主工程] 本次为信息广告 开始曝光 ！当前位置 $position"
                        )
                        // The impression is reported once per ad object; later exposures of the
                        // same page only request the next ad.
                        if (!item.hasExpose) {
                            adPosManager?.onAdShow(pageView.context as Activity, Bundle().also {
                                it.putInt(EXTRA_MIDDLE_AD_HASH_CODE, item.adView.hashCode())
                            })
                        }
                        item.hasExpose = true
                        LOG.E(TAG, "[主工程] 自渲染信息流 设置广告曝光  item uid $uuid")
                        pageView.post {
                            requestInsertAd(
                                itemId = uuid,
                                itemPosition = position,
                                startInPosition = chapterIndex,
                                itemCount = adapter.itemCount,
                                itemType = 1,
                                playId = "-1"
                            )
                        }
                    }
                }

                is IxdaTraDetail.EpisodeItem -> {
                    // Episode pages send type 0 and their playId, while ad pages send "-1" with
                    // type 2 or 1.
                    chapterIndex = item.order.toFloat()
                    val playId = item.playId.toString()
                    pageView.post {
                        requestInsertAd(
                            itemId = uuid,
                            itemPosition = position,
                            startInPosition = chapterIndex,
                            itemCount = adapter.itemCount,
                            itemType = 0,
                            playId = playId
                        )
                    }
                }
            }
        }
        // Reached by feed-ad pages, episode pages and any other item, so scrolled-past ads are
        // cleaned up on most exposures.
        removeMiddleAd(position)
    }

    fun onResume() {
        // Passes a null bundle rather than an ad hash code, and also dismisses any reward view the
        // tracker is showing.
        adPosManager?.onAdResume(pageView.context as Activity, null)
        exposureTracker.dismissReward()
    }

    /**
     * Forwards visibility of one ad page to the feed manager, keyed by the same adView hash code
     * used for show and dismiss.
     */
    fun onAdVisibilityChanged(activity: Activity, visible: Boolean, item: AdMiddleFeedData) {
        if (visible) {
            adPosManager?.onAdResume(activity, Bundle().also {
                it.putInt(EXTRA_MIDDLE_AD_HASH_CODE, item.adView.hashCode())
            })
        } else {
            adPosManager?.onAdHide(activity, Bundle().also {
                it.putInt(EXTRA_MIDDLE_AD_HASH_CODE, item.adView.hashCode())
            })
        }
    }

    fun init(
        pageView: ShortVideoPageView,
        viewPager: ViewPager2,
        viewModel: IxdaTraDetailViewModel,
        playType: String,
    ) {
        this.pageView = pageView
        // Throws ClassCastException if the pager's adapter is not a MultiTypeAdapter. pageView is
        // set before the managers are created because both read its context as an Activity.
        this.adapter = viewPager.adapter as MultiTypeAdapter
        this.viewModel = viewModel
        exposureTracker.shortVideoView = pageView
        // true only for the exact play type "short_play".
        isIxdaTra = playType == "short_play"
        initFeedAdManager()
        initRewardAdManager()
    }

    /**
     * Used when an ad is closed. Only acts if the current page is an inserted ad: it scrolls
     * forward first, then after 200 ms removes that item and reports the dismissal, so the ad page
     * is removed 200 ms after the scroll to the next page is requested.
     */
    private fun showAdAfterDelay() {
        val position = pageView.viewPager.currentItem
        val item = adapter.items.getOrNull(position)
        if (item is AdMiddleFeedData) {
            pageView.scrollToNext()
            pageView.postDelayed({
                viewModel.removeItem(item)
                adPosManager?.onAdDismiss(pageView.context as Activity, Bundle().also {
                    it.putInt(EXTRA_MIDDLE_AD_HASH_CODE, item.adView.hashCode())
                })
            }, 200)
        }
    }

    fun isRewardAdEnabled(): Boolean {
        return true
    }

    private fun buildAdBundle(
        itemId: String,
        startInPosition: Float,
        itemPosition: Int,
        itemCount: Int,
        itemType: Int,
        playId: String,
    ): Bundle {
        // The transact command name doubles as the key under which requestInsertAd reads the
        // reply.
        return Bundle().also {
            it.putString(AdCommands.transactCommand, AdCommands.needInsertMiddleAdNext)
            it.putString("item_id", itemId)
            it.putFloat("ad_start_in_position", startInPosition)
            it.putInt("item_position", itemPosition)
            it.putInt("item_count", itemCount)
            it.putInt("item_type", itemType)
            it.putString("playId", playId)
        }
    }

    private fun initFeedAdManager() {
        // Requests the manager for the player-feed position; all later replies for that position
        // arrive in this callback.
        val bundle = Bundle().apply {
            putString("adPos", AdCommands.playerFeed)
        }
        val manager = AdProxy.getAdPosManager<IAdPosManager>(
            pageView.context as Activity, null, bundle, object : Callback {
                override fun onReply(reply: Bundle?, vararg obj: Any?) {
                    reply?.also { bundle ->
                        when (bundle.get(AdCommands.transactCommand)) {
                            // A cached ad is ready: try to insert it at the current item. If the
                            // reply marks it as selected and the insert worked, the pager jumps
                            // without animation to currentItem + 1, the index captured before
                            // insertion.
                            AdCommands.loadFromCacheOnlyComplete -> {
                                val isSelected = bundle.getBoolean(EXTRA_MIDDLE_AD_IS_SELECTED, false)
                                val order = bundle.getInt(EXTRA_MIDDLE_AD_ORDER, -1)
                                val currentItem = pageView.viewPager.currentItem
                                val inserted = insertFeedAd(order, currentItem, false)
                                if (isSelected && inserted) {
                                    pageView.post {
                                        pageView.setCurrentPage(currentItem + 1, false)
                                    }
                                }
                            }
                            "param_close_ad" -> {
                                showAdAfterDelay()
                            }
                            "command_free_on_ad" -> {
                                LOG.E("中插信息流广告_", "[中插广告][主工程] 中插信息流manager 收到免广告指令")
                                hideMiddleAds()
                            }
                        }
                    }
                }
            })
        this.adPosManager = manager
    }

    private fun initRewardAdManager() {
        // Always passes, since isRewardAdEnabled returns true.
        if (isRewardAdEnabled().not()) return
        val bundle = Bundle().apply {
            putString("adPos", AdCommands.videoPlayer)
        }
        val manager = AdProxy.getAdPosManager<IAdPosManager>(
            pageView.context as Activity, null, bundle, object : Callback {
                override fun onReply(reply: Bundle?, vararg obj: Any?) {
                    reply?.also { bundle ->
                        when (bundle.get(AdCommands.transactCommand)) {
                            // Same flow as the feed callback, except that the reward flag is read
                            // from the reply and passed through to the ad view request.
                            AdCommands.loadFromCacheOnlyComplete -> {
                                val isReward = bundle.getBoolean(EXTRA_MIDDLE_AD_REWARD_TYPE, false)
                                val isSelected = bundle.getBoolean(EXTRA_MIDDLE_AD_IS_SELECTED, false)
                                val order = bundle.getInt(EXTRA_MIDDLE_AD_ORDER, -1)
                                val currentItem = pageView.viewPager.currentItem
                                val inserted = insertRewardAd(order, currentItem, isReward)
                                if (isSelected && inserted) {
                                    pageView.post {
                                        LOG.E(
                                            TAG,
                                            "[中插广告][主工程] 插入广告成功 ！"
                                        )
                                        pageView.setCurrentPage(currentItem + 1, false)
                                    }
                                }
                            }
                            "param_close_ad" -> {
                                LOG.E(
                                    TAG,
                                    "[中插广告][主工程] 开始关闭广告成功"
                                )
                                showAdAfterDelay()
                            }
                        }
                    }
                }
            })

        this.rewardAdPosManager = manager
    }

    /**
     * Refuses when there is no valid current item or when the current or next page is already an
     * inserted ad, so two ad pages are never adjacent. Returns false too when the manager gives no
     * view or the view model rejects the insert.
     */
    private fun insertFeedAd(order: Int, currentItem: Int, isReward: Boolean): Boolean {
        if (currentItem < 0) {
            return false
        }
        if (adapter.items.getOrNull(currentItem) is AdMiddleFeedData) {
            return false
        }
        if (adapter.items.getOrNull(currentItem + 1) is AdMiddleFeedData) {
            return false
        }
        return adPosManager?.getAdView(pageView.context as Activity, Bundle().also {
            it.putBoolean(EXTRA_MIDDLE_AD_REWARD_TYPE, isReward)
        })?.let {
            val adData = AdMiddleFeedData(
                adView = it
            )
            val inserted = viewModel.insert(adData, currentItem)
            if (inserted) {
                insertedAds.add(adData)
                // Confirms the insertion to the feed manager, using the same hash-code key as the
                // other reports.
                adPosManager?.transact(Bundle().apply {
                    this.putString(
                        AdCommands.transactCommand,
                        AdCommands.middleAdInsertSucceed
                    )
                    this.putInt(EXTRA_MIDDLE_AD_HASH_CODE, it.hashCode())
                }, null)
            }
            inserted
        } ?: false
    }

    /**
     * Same guards and insertion as insertFeedAd, but the new page is flagged isRewardVideo, which
     * sends its exposure down the reward branch. No insert confirmation is sent.
     */
    private fun insertRewardAd(order: Int, currentItem: Int, isReward: Boolean): Boolean {
        if (currentItem < 0) {
            return false
        }
        if (adapter.items.getOrNull(currentItem) is AdMiddleFeedData) {
            return false
        }
        if (adapter.items.getOrNull(currentItem + 1) is AdMiddleFeedData) {
            return false
        }
        return rewardAdPosManager?.getAdView(pageView.context as Activity, Bundle().also {
            it.putBoolean(EXTRA_MIDDLE_AD_REWARD_TYPE, isReward)
        })
            ?.let {
                val adData = AdMiddleFeedData(
                    adView = it,
                    isRewardVideo = true
                )
                val inserted = viewModel.insert(adData, currentItem)
                if (inserted) {
                    insertedAds.add(adData)
                }
                inserted
            } ?: false
    }

    private fun hideMiddleAds() {
        Log.e(TAG, "[主工程] 收到免广告命令开始进行免广告操作 ")
        // Scrolls forward first, then removes the ads in a posted message once that scroll has
        // been requested.
        if (insertedAds.isNotEmpty()) {
            pageView.scrollToNext()
            pageView.post {
                // Copies the list and clears it before removing items, so insertedAds is already
                // empty while the view model update and dismiss reports run.
                val removedList = insertedAds.toMutableList()
                insertedAds.clear()
                viewModel.removeItems(removedList)
                removedList.forEach {
                    adPosManager?.onAdDismiss(pageView.context as Activity, Bundle().also { bundle ->
                        bundle.putInt(EXTRA_MIDDLE_AD_HASH_CODE, it.adView.hashCode())
                    })
                }
            }
        }
    }
}
