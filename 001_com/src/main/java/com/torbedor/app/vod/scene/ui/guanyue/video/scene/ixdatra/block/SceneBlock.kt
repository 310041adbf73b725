/*
 * Reports analytics events for a short-play detail screen. track builds a JSON payload from the
 * episode shown in the pager plus optional labels, and onViewCreated connects it to slide,
 * completion and player events. Each call reads the pager's current item at that moment, so the
 * episode fields describe whatever is on screen when the event fires.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.block

import android.annotation.SuppressLint
import android.text.TextUtils
import app.ixdatra.IxdaTraDetail
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.IxdaTraDetailFragment
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.IxdaTraDetailViewModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ImmerseBlock
import com.torbedor.iReader.adThird.SensorsDataHelper
import org.json.JSONObject

class SceneBlock(
    val feedFragment: IxdaTraDetailFragment,
    val viewModel: IxdaTraDetailViewModel,
) : Block() {

    /**
     * Empty label arguments are left out of the payload. The three episode keys are always put,
     * and JSONObject.put with a null value removes the key, so without an episode they are absent.
     */
    private fun track(
        event: String,
        position: String = "",
        window: String = "",
        button: String = "",
        action: String = ""
    ) {
        // Any failure while building or sending the event is swallowed, so tracking cannot break
        // the screen.
        try {
            val obj = JSONObject()

            // The episode currently shown in the pager, if any
            val episode = this.getData(ShortVideoPageView::class.java)?.let {
                try {
                    // An out-of-range index or an item that is not an EpisodeItem yields a null
                    // episode instead of an exception.
                    it.listAdapter.items[it.pagerView.currentItem] as? IxdaTraDetail.EpisodeItem
                } catch (e: Exception) {
                    null
                }
            }
            if (!TextUtils.isEmpty(position)) {
                obj.put("position", position)
            }
            obj.put("duanju_name", episode?.playName)
            obj.put("duanju_id", episode?.playId?.toString())
            obj.put("juji_id", episode?.id?.toString())
            if (!TextUtils.isEmpty(window)) {
                obj.put("window_name", window)
            }
            if (!TextUtils.isEmpty(button)) {
                obj.put("button", button)
            }
            if (!TextUtils.isEmpty(action)) {
                obj.put("action", action)
            }
            SensorsDataHelper.trackWithPageCheck(event, obj)
        } catch (_: Exception) {
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()

        ImmerseBlock.Companion.setEnabled(false)

        // Manual and automatic slides send the same event and position and differ only in the
        // action label.
        this.getObservable("viewpager_slide", Boolean::class.java).subscribe {
            track("click_play_content", "滑动", action = "手动滑动")
        }
        this.getObservable("completed_event", Boolean::class.java).subscribe {
            track("click_play_content", "滑动", action = "自动滑动")
        }
        this.getData(ShortVideoPageView::class.java)?.addEventListener { event ->
            if (event.code() == 3004) {
                // Tracking runs 250 ms after event code 3004, so it reads the pager state at that
                // later moment. If the fragment has no view, nothing is tracked.
                feedFragment.view?.postDelayed({
                    track("get_play_content", "剧集内容")
                }, 250)
            }
        }
    }
}
