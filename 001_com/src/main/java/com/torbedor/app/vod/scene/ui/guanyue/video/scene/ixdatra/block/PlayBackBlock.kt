/*
 * Handles leaving the detail page, by system back press or a "back_click" event, and may first
 * offer to add the drama to the shelf. Both paths run backClick, which reads the episode shown in
 * the page view: with none, or with a followed drama, it exits at once. For an unfollowed drama it
 * sums recorded progress over the current play's episodes. It shows BackCollectDialog when that
 * sum reaches 30000 and the daily count is still below 1; backDialogShow bumps that count, and
 * both dialog buttons exit. Clicks and the dialog's appearance are reported to SensorsDataHelper
 * through track.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.block

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.activity.OnBackPressedCallback
import com.bytedance.playerkit.player.utils.ProgressRecorder
import com.vellelor.iReaderFree.R
import app.ixdatra.IxdaTraDetail
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.IxdaTraDetailFragment
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.IxdaTraDetailViewModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.BackBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.isFollowed
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr
import com.torbedor.iReader.bookshelf.coldread.toBookshelfItem
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.PluginRely
import dialog.BackCollectDialog
import dialog.DialogListeners
import org.json.JSONObject

class PlayBackBlock(
    val feedFragment: IxdaTraDetailFragment,
    val viewModel: IxdaTraDetailViewModel
) : BackBlock() {

    /**
     * Enabled from the start, so once added in onViewCreated it takes back presses for this page.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

    private fun backClick() {
        track("click_play_content", position = "返回")

        // Current episode read through the fragment's scene view; the try covers a currentItem
        // outside items.
        val childProduct = feedFragment.sceneView?.pageView?.let { pageView ->
            try {
                pageView.listAdapter.items[pageView.pagerView.currentItem] as? IxdaTraDetail.EpisodeItem
            } catch (e: Exception) {
                null
            }
        }
        childProduct ?: run {
            // 未加载到数据，直接退出
            feedFragment.exitPlay()
            return
        }

        if (!childProduct.isFollowed()) {
            // Only episodes of the current play count: three at 12000, 10000 and 9000 sum to
            // 31000, past the 30000 threshold. With no data source the sum is 0 and the page
            // simply exits.
            val mDataList = viewModel.dataSource.value?.filterIsInstance<IxdaTraDetail.EpisodeItem>() as List<IxdaTraDetail.EpisodeItem>?
            val playTime = mDataList?.sumOf { item ->
                if (item.playId == viewModel.currentEpisode?.playId) {
                    ProgressRecorder.getProgress(item.id.toString())
                } else {
                    0L
                }
            } ?: 0L
            if (AdUtil.getTodayCount("sp_key_ixdatra_add_shelf_count") < 1 && playTime >= 30000) {
                // Requires the block to have a context at this point, or the !! throws.
                backDialogShow(context!!)
            } else {
                feedFragment.exitPlay()
            }
        } else {
            feedFragment.exitPlay()
        }
    }


    fun backDialogShow(it: Context) {
        val backDialog = BackCollectDialog(it)
        backDialog.setListener(object : DialogListeners.ButtonClickListener {
            override fun onCancelClick() {
                // Cancel is the button that adds the drama: it inserts the current episode's
                // bookshelf item, exits and shows the success toast.
                val ixdaTra = feedFragment.sceneView?.pageView?.let { pageView ->
                    try {
                        pageView.listAdapter.items[pageView.pagerView.currentItem] as? IxdaTraDetail.EpisodeItem
                    } catch (e: Exception) {
                        null
                    }
                }

                ColdReadIxdaTraMgr.insertDrama(ixdaTra?.toBookshelfItem())
                feedFragment.exitPlay()
                PluginRely.showToast(R.string.play_collect_success)
                track("click_window", window = "引导追剧", button = "追剧")
            }

            override fun onSureClick() {
                // This button only exits, without touching the shelf.
                feedFragment.exitPlay()
                track("click_window", window = "引导追剧", button = "下次再说")
            }
        })
        backDialog.show()
        // Counted when shown rather than on a choice, so the check in backClick stops the dialog
        // from showing again while the daily count is 1 or more, whichever button was pressed.
        AdUtil.setTodayCount("sp_key_ixdatra_add_shelf_count")
        track("pop_window", window = "引导追剧")
    }

    private fun onBackPressed() {
        // Disabled while backClick runs so any back press dispatched meanwhile passes this
        // callback instead of re-entering it; re-enabled afterwards for the next press.
        onBackPressedCallback.isEnabled = false
        backClick()
        onBackPressedCallback.isEnabled = true
    }


    /**
     * Position, window, button and action are added only when non-empty; the drama fields are
     * always put, and a null from a missing episode leaves that key out. Any failure is swallowed,
     * so tracking never interrupts navigation.
     */
    private fun track(event: String, position: String = "", window: String = "", button: String = "", action: String = "") {
        try {
            val sensorDataJson = JSONObject()
            val data = getData(ShortVideoPageView::class.java)
            val episode = data?.let {
                try {
                    it.listAdapter.items[it.pagerView.currentItem] as? IxdaTraDetail.EpisodeItem
                } catch (e: Exception) {
                    null
                }
            }


            if (!TextUtils.isEmpty(position)) {
                sensorDataJson.put("position", position)
            }

            sensorDataJson.put("duanju_name", episode?.playName)
            sensorDataJson.put("duanju_id", episode?.playId?.toString())
            sensorDataJson.put("juji_id", episode?.id?.toString())

            if (!TextUtils.isEmpty(window)) {
                sensorDataJson.put("window_name", window)
            }
            if (!TextUtils.isEmpty(button)) {
                sensorDataJson.put("button", button)
            }
            if (!TextUtils.isEmpty(action)) {
                sensorDataJson.put("action", action)
            }
            SensorsDataHelper.trackWithPageCheck(event, sensorDataJson)
        } catch (e: java.lang.Exception) {
            // ignore
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Tied to feedFragment's lifecycle, so the callback is active only while that fragment is
        // started and is removed when it is destroyed.
        feedFragment.activity?.onBackPressedDispatcher?.addCallback(feedFragment, onBackPressedCallback)
        getObservable("on_click", String::class.java).subscribe {
            if (it == "back_click") {
                backClick()
            }
        }
    }
}
