package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bytedance.playerkit.player.event.InfoProgressUpdate
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.ui.widgets.MediaSeekBar

/**
 * The progress bar at the bottom of the player: it follows the player's progress events and
 * reports a finished drag as "seek_click" under "on_click". Drags over the bottom banner reach
 * it as "drag_seek_event".
 */
class SeekBlock : Block() {

    /**
     * Public, so other blocks reach the bar through this block on the board.
     */
    var seekBar: MediaSeekBar? = null

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return MediaSeekBar(parent!!.context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            }
        }.also { seekBar = it }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        putData(this)
        seekBar?.setSeekListener(object : MediaSeekBar.SeekListener {
            override fun onSeekStart(progress: Long) {
            }

            // Only a finished drag is reported; the start and the progress during the drag are
            // ignored.
            override fun onSeekEnd(startPos: Long, endPos: Long) {
                putData("on_click", "seek_click")
            }

            override fun onSeekProgress(seekPos: Long) {
            }
        })
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            // Zeroed on each bind, so the bar does not show the last episode's progress until the
            // first update arrives.
            seekBar?.setDuration(0)
            seekBar?.setPosition(0)
        }
        getObservable("play_back_event", Event::class.java).subscribe {
            if (it is InfoProgressUpdate) {
                seekBar?.setDuration(it.duration)
                seekBar?.setPosition(it.currentPosition)
            }
        }
        getObservable("drag_seek_event", MotionEvent::class.java).subscribe {
            // The banner's drag events go through the bar's own touch handling, as if the bar had
            // been touched.
            seekBar?.dispatchTouchEvent(it)
        }
    }
}
