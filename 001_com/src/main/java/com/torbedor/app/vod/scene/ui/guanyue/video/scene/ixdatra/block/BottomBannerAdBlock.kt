/*
 * Hosts a bottom banner ad in a BottomAdRootView and asks an ad position manager to load an ad
 * whenever the episode pager changes page. onCreateView builds the root view and gets the manager
 * for the VIDEO_END_SCREEN position. The manager's callback reports whether the banner shows and
 * how tall it is. onPageSelected turns the selected item into an order value and a play flag and
 * hands them to loadAd. isShowCTR queries the same manager through transact and decides whether
 * drags on the root view are forwarded as seek events to the pager's current block.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.block

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.ad.api.AdProxy
import com.torbedor.ad.api.Callback
import com.torbedor.ad.api.IAdPosManager
import app.ixdatra.IxdaTraDetail
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.AdMiddleFeedData
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.IxdaTraDetailViewModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.BottomAdRootView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ViewPagerBlock
import com.torbedor.utils.LOG
import com.torbedor.iReader.tools.Util

class BottomBannerAdBlock(
    private val viewModel: IxdaTraDetailViewModel,
    playType: String
) : Block() {
    val VIDEO_END_SCREEN = "VIDEO_END_SCREEN"
    private var bottomAdRoot: BottomAdRootView? = null
    private val TAG = "BottomBannerAdBlock"
    private var itemUuid: String? = null
    /**
     * Null until onCreateView gets a parent whose context is an Activity; every ad call below is
     * skipped while it is null.
     */
    private var bannerAdPosManager: IAdPosManager? = null

    private fun findItemViewByPosition(pager: ViewPager2, position: Int): View? {
        val recyclerView = pager.getChildAt(0) as RecyclerView
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        return layoutManager?.findViewByPosition(position)
    }

    private fun requestBottomVideoAd(chapterIndex: Float, canPlay: Boolean) {
        bannerAdPosManager?.apply {
            // The cast throws a ClassCastException if this context is not an Activity.
            val activity = context as Activity
            loadAd(activity, Bundle().apply {
                putFloat("ad_start_in_position", chapterIndex)
                putBoolean("canPlay", canPlay)
            })
        }
    }

    /**
     * Sends an "is_show_ctr" transact command to the manager; returns false when there is no
     * manager or no reply bundle.
     */
    fun isShowCTR(): Boolean {
        bannerAdPosManager?.let {
            val bundle = Bundle()
            bundle.putString("transact_command", "is_show_ctr")
            val result = bannerAdPosManager?.transact(bundle, null)
            return result?.getBoolean("is_show_ctr") ?: false
        }
        return false
    }

    override fun onCreateView(layoutInflater: LayoutInflater?, parent: ViewGroup?): View? {
        if (parent != null && parent.context is Activity) {
            bottomAdRoot = BottomAdRootView(parent.context)
            bannerAdPosManager = AdProxy.getAdPosManager(
                parent.context as Activity,
                bottomAdRoot,
                Bundle().apply { putString("adPos", VIDEO_END_SCREEN) },
                object : Callback {
                    override fun onReply(result: Bundle?, vararg objs: Any?) {
                        if (result == null) return
                        // Missing keys default to hidden and zero height, so a reply without them
                        // sets the margin to 0.
                        val showBottomAd = result.getBoolean("param_bottom_banner_show", false)
                        val heightDip = result.getInt("param_bottom_banner_height", 0)
                        LOG.E(
                            "播放器底通广告_",
                            "是否展示低通：$showBottomAd, 低通高度dp：$heightDip"
                        )
                        // Only a shown banner with a positive height reserves space, converted
                        // from dip to pixels first.
                        if (showBottomAd && heightDip > 0) {
                            setBottomMargin(Util.dipToPixel2(heightDip))
                        } else {
                            setBottomMargin(0)
                        }
                    }
                })
        }
        bottomAdRoot?.setSeekSlideListener(object : BottomAdRootView.SeekSlideListener {
            override fun isEnable(): Boolean {
                // Drags count as seeking except while isShowCTR reports true.
                return !isShowCTR()
            }

            override fun onSeekSlide(ev: MotionEvent) {
                // Walks from the page view to its ViewPagerBlock and then to that pager's current
                // block; if any link is missing, the event is dropped.
                val parentBlock =
                    this@BottomBannerAdBlock.getData(ShortVideoPageView::class.java)?.blockManager
                        ?.getData(ViewPagerBlock::class.java)?.currentBlock
                val block = parentBlock
                block?.putData("drag_seek_event", ev)
            }
        })
        return bottomAdRoot
    }

    private fun setBottomMargin(bottomMargin: Int) {
    }

    override fun onDestroy() {
        // Does nothing when onCreateView never created a manager.
        bannerAdPosManager?.onDestroy()
    }

    fun onPageSelected(position: Int, item: Any?) {
        LOG.I(TAG, "ON_PAGE_SELECTED 0000 position:$position, item:$item")
        // Example: an EpisodeItem with order 3 gives 3.0 and canPlay true, an AdMiddleFeedData
        // with order 4 gives 4.0 and canPlay false, and any other item, including null, gives 0.0
        // and canPlay true.
        val chapterIndex = when (item) {
            is IxdaTraDetail.EpisodeItem -> item.order.toFloat()
            is AdMiddleFeedData -> item.order.toFloat()
            else -> 0f
        }
        val canPlay = (item !is AdMiddleFeedData)
        LOG.I(TAG, "ON_PAGE_SELECTED 22 chapterIndex: $chapterIndex, canPlay: $canPlay")
        requestBottomVideoAd(chapterIndex, canPlay)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Publishes this block through putData before subscribing to page events.
        putData(this)
        val ixdaTraDetailFragment = getData(ShortVideoPageView::class.java)
        val parentBlock = ixdaTraDetailFragment?.blockManager
        val pageSelected = parentBlock?.getObservable(
            "onPage_selected",
            Integer.TYPE
        )
        // Each page-selected emission marks the ad root as showing, whatever the index. The
        // subscription result is not kept, which is why CheckResult is suppressed.
        pageSelected?.subscribe { pos ->
            bottomAdRoot?.setShowing(true)
        }
    }
}
