/*
 * Drives the episode-picker dialog on the detail page. A "menu_click" event from the on_click
 * stream reaches the listener built in onViewCreated, which opens ChooseEpisodeFragment for the
 * episode shown in the ShortVideoPageView pager. It passes itself in, so the dialog's close,
 * episode-click and range-page events come back to it. Picking a different episode closes the
 * dialog and scrolls the pager to the matching item. Separately, a pager callback keeps an open
 * dialog in step with each newly selected page, or closes it when that page is not an episode. The
 * chooseEpisodeFragment reference is the shared state: set on open and cleared through
 * chooseEpisodeFragmentDismiss, also on destroy.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.block

import android.annotation.SuppressLint
import androidx.viewpager2.widget.ViewPager2
import app.ixdatra.IxdaTraDetail
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.IxdaTraDetailFragment
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.IxdaTraDetailViewModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.ChooseEpisodeFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.ChooseEpisodeListener
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.toEpisodeModel
import com.torbedor.iReader.adThird.SensorsDataHelper
import org.json.JSONObject

class EpisodeDialogBlock(
    val feedFragment: IxdaTraDetailFragment,
    val viewModel: IxdaTraDetailViewModel
) : Block() {

    var chooseEpisodeFragment: ChooseEpisodeFragment? = null
    var chooseEpisode: ChooseEpisodeListener? = null
    /**
     * Last range page reported by pageSelect. It starts at -1 so the first page, 0, is always
     * tracked, and nothing here resets it, so reopening the dialog on the same page does not track
     * again.
     */
    private var currentPosition = -1

    private fun menuClick() {
        chooseEpisode?.openEpisodePage()
    }

    private fun track(event: String, button: String, window: String) {
        try {
            val sensorDataJson = JSONObject()
            val childBlock = getData(ShortVideoPageView::class.java)

            // The index lookup is wrapped because currentItem may fall outside items; an
            // out-of-range or non-episode item gives null, and org.json then drops the drama keys
            // put with null values.
            val productDataItem = childBlock?.let {
                try {
                    it.listAdapter.items[it.pagerView.currentItem] as? IxdaTraDetail.EpisodeItem
                } catch (e: Exception) {
                    null
                }
            }

            sensorDataJson.put("button", button)
            sensorDataJson.put("duanju_name", productDataItem?.playName)
            sensorDataJson.put("duanju_id", productDataItem?.playId?.toString())
            sensorDataJson.put("juji_id", productDataItem?.id?.toString())
            sensorDataJson.put("window_name", window)

            SensorsDataHelper.trackWithPageCheck(event, sensorDataJson)
        } catch (e: Exception) {
            // ignore
        }
    }

    fun chooseEpisodeFragmentDismiss() {
        try {
            // If dismiss throws, the catch skips the reset below, so the reference is kept.
            chooseEpisodeFragment?.dismiss()
            chooseEpisodeFragment = null
        } catch (e: Exception) {
            // ignore
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()

        getObservable("on_click", String::class.java).subscribe {
            if (it == "menu_click") {
                menuClick()
            }
        }
        chooseEpisode = object : ChooseEpisodeListener {
            override fun dismiss() {
                track("click_window", "关闭", "选集")
            }

            override fun onClick(playId: Int, order: Int) {
                // Jumps only when currentEpisode is null or differs in playId or order from the
                // pick; the click is tracked either way, with the picked order in the button
                // label.
                val currentEpisode = viewModel.currentEpisode
                // 判断当前选集是否正确，相同跳出
                if (!(currentEpisode != null && currentEpisode.playId == playId && currentEpisode.order == order)) {
                    // 关闭选集区域
                    chooseEpisodeFragmentDismiss()
                    // 跳集
                    val childBlock = getData(ShortVideoPageView::class.java)
                    childBlock?.scrollToFirstMatch {
                        it is IxdaTraDetail.EpisodeItem && it.order == order && it.playId == playId
                    }
                }
                track("click_window", "第${order}集", "选集")
            }

            @SuppressLint("SuspiciousIndentation")
            override fun openEpisodePage() {
                val fragmentManager = feedFragment.activity?.supportFragmentManager

                val data = getData(ShortVideoPageView::class.java)

                val episode = data?.let {
                    try {
                        it.listAdapter.items[it.pagerView.currentItem] as? IxdaTraDetail.EpisodeItem
                    } catch (e: Exception) {
                        null
                    }
                }
                if (episode != null) {
                    // Opens only when the current pager item is an EpisodeItem; passing this as
                    // listener routes the dialog's callbacks back to this object.
                    chooseEpisodeFragment = ChooseEpisodeFragment.newInstance(
                        viewModel,
                        episode.toEpisodeModel(),
                        this
                    )
                    // Needs feedFragment attached to an activity, since a null fragment manager
                    // makes the !! throw.
                    chooseEpisodeFragment?.show(fragmentManager!!, "")
                }
            }

            override fun pageSelect(position: Int) {
                if (currentPosition == position) {
                    return
                }
                currentPosition = position
                // 每页 30 集，计算本页的起止集数
                val start = position * 30 + 1
                val total = chooseEpisodeFragment?.episodeInfo?.total ?: 100000000
                val end = (start + 29).coerceAtMost(total)
                track("click_window", "$start-${end}集", "选集")
            }

        }

        // Registered once, and only if the page view data exists when the view is created.
        getData(ShortVideoPageView::class.java)?.viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val data = getData(ShortVideoPageView::class.java)
                val episode = data?.let {
                    try {
                        it.listAdapter.items[it.pagerView.currentItem] as? IxdaTraDetail.EpisodeItem
                    } catch (e: Exception) {
                        null
                    }
                }

                if (episode != null) {
                    // Only an already open dialog is updated; with no dialog this call does
                    // nothing.
                    chooseEpisodeFragment?.updateEpisode(episode.toEpisodeModel())
                } else {
                    chooseEpisodeFragmentDismiss()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog still open so it does not outlive the block.
        chooseEpisodeFragmentDismiss()
    }
}
