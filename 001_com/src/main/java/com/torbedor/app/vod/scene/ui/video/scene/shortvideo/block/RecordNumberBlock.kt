/*
 * Shows the current episode's recordNumber as a small right-aligned caption at the bottom of the
 * page and hides it once the playback position reaches 5000. The text is refreshed whenever
 * "view_holder_bind" emits true, and "play_back_event" items drive visibility. Some codes re-read
 * the position from the player, and progress events pass their position directly. Every path ends
 * in updateProgress, which either redraws the text or hides the view. The decision depends only on
 * the current position, so seeking back below the limit shows the caption again.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.playerkit.player.event.InfoBufferingUpdate
import com.bytedance.playerkit.player.event.InfoProgressUpdate
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.Block
import com.torbedor.utils.LOG
import com.torbedor.utils.extension.getDp
import app.ixdatra.IxdaTraDetail

/**
 * Displays the episode record number at the bottom of the playback page while the
 * playback position is below five seconds, and hides it afterwards.
 *
 * Listens to `view_holder_bind` for episode changes
 * and player events for visibility control.
 */
class RecordNumberBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        val context = parent?.context
        val textView = TextView(context).apply {
            textSize = 10f
            setTextColor(Color.parseColor("#4Dffffff"))
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                rightMargin = 16f.getDp().toInt()
            }
            gravity = Gravity.RIGHT
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setShadowLayer(2f, 0f, 0f, Color.parseColor("#66000000"))
        }
        return textView
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("view_holder_bind", Boolean::class.java).subscribe { bind ->
            if (bind) {
                refreshText()
            }
        }
        getObservable("play_back_event", Event::class.java).subscribe { event ->
            dispatchEvent(event)
        }
    }

    private fun refreshText() {
        val episode = getData(IxdaTraDetail.EpisodeItem::class.java)
        LOG.i("recordNumber:  ${episode?.recordNumber}")
        updateText()
    }

    private fun dispatchEvent(event: Event) {
        eventListener.onEvent(event)
    }

    private val eventListener: Dispatcher.EventListener = Dispatcher.EventListener { event ->
        when (event.code()) {
            2004,
            2005,
            2008 -> syncFromPlayer()

            3010,
            3011 -> {
                val videoView = getData(VideoView::class.java)
                val player = videoView?.player()
                // Only code 3011 restarts a paused player; code 3010 only resyncs the caption.
                if (videoView != null && player?.isPaused == true &&
                    event.code() == 3011) {
                    videoView.player()?.start()
                }
                syncFromPlayer()
            }

            3009 -> {
                val info: InfoBufferingUpdate = event.cast(InfoBufferingUpdate::class.java)
                // Buffering updates pass position -1, which updateProgress ignores, so they never
                // change the caption.
                updateProgress(-1L, -1L, info.percent)
            }

            3012 -> {
                val info: InfoProgressUpdate = event.cast(InfoProgressUpdate::class.java)
                updateProgress(info.currentPosition, info.duration, -1)
            }
        }
    }

    private fun syncFromPlayer() {
        val videoView = getData(VideoView::class.java) ?: return
        val player = videoView.player() ?: return
        // Reads position, duration and buffer from the player itself; without a stored VideoView
        // or player the caption is left unchanged.
        updateProgress(player.currentPosition, player.duration, player.bufferedPercentage)
    }

    private fun updateProgress(position: Long, duration: Long, bufferPercent: Int) {
        // Zero or negative positions, such as the -1 placeholder or a player at the very start,
        // are ignored, and duration and bufferPercent are not used. Example: 3200 redraws the
        // text, while 5000 or 7000 hides the view.
        if (position <= 0) return
        if (position < 5000) {
            updateText()
            return
        }
        view?.visibility = View.GONE
    }

    private fun updateText() {
        val episode = getData(IxdaTraDetail.EpisodeItem::class.java)
        val recordText = episode?.recordNumber
        // An episode with no record number hides the caption even while the position is under the
        // limit.
        if (TextUtils.isEmpty(recordText)) {
            view?.visibility = View.GONE
            return
        }
        (view as? TextView)?.text = recordText
        view?.visibility = View.VISIBLE
    }
}
