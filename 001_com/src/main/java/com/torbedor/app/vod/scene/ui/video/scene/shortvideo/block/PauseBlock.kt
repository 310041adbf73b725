/*
 * Keeps a centred pause icon in sync with player events and toggles playback on taps. onCreateView
 * inflates the 60dp icon and leaves it hidden. onViewCreated registers the block under its own
 * class, then routes "play_back_event" items through eventListener and sends "single_tap_event"
 * items to togglePlayPause, so taps handled elsewhere reach this block through the shared data
 * store. The icon is shown by a pause inside togglePlayPause or by event code 2005, and hidden by
 * the other codes listed in eventListener.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import app.audio.AudioFocusManager
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.app.vod.scene.R
import com.torbedor.utils.extension.getDp

/**
 * Player pause overlay block.
 *
 * Shows a pause icon overlay when the player is paused, hides it when the player
 * starts playing again, and handles click (play/pause toggle).
 */
class PauseBlock : VideoViewListenerBlock() {

    private var pauseView: ImageView? = null

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        putData(this)
        // pauseView is null until onCreateView runs, so the click listener is attached only when
        // the view was created before this call.
        pauseView?.setOnClickListener { onPauseClick(it) }
        getObservable("play_back_event", Event::class.java).subscribe { dispatchEvent(it) }
        getObservable("single_tap_event", Boolean::class.java).subscribe { onSingleTap(it) }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        pauseView = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.vevod_pause_layer, parent, false) as ImageView
        pauseView?.layoutParams = RelativeLayout.LayoutParams(
            60f.getDp().toInt(),
            60f.getDp().toInt()
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        }
        hidePauseView()
        return pauseView
    }

    private fun onSingleTap(@Suppress("UNUSED_PARAMETER") unused: Boolean?) {
        // Looks the block up through the data store, where putData(this) registered it, instead of
        // calling itself directly; nothing happens if no PauseBlock is stored.
        getData(PauseBlock::class.java)?.togglePlayPause()
    }

    @SensorsDataInstrumented
    private fun onPauseClick(v: View) {
        togglePlayPause()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun showPauseView() {
        pauseView?.visibility = View.VISIBLE
    }

    private fun hidePauseView() {
        pauseView?.visibility = View.GONE
    }

    private fun dispatchEvent(event: Event) {
        eventListener.onEvent(event)
    }

    private fun startPlayback() {
        getData(VideoView::class.java)?.startPlayback()
    }

    /** Toggle play/pause: if playing pause, if paused play. */
    fun togglePlayPause() {
        val videoView = getData(VideoView::class.java) ?: return
        val player = videoView.player() ?: return
        // A player not yet in a playback state is started through VideoView.startPlayback instead
        // of player.start, and the icon is left as it is.
        if (!player.isInPlaybackState) {
            updateState(true)
            startPlayback()
            return
        }
        if (player.isPlaying) {
            updateState(false)
            player.pause()
            showPauseView()
        } else {
            updateState(true)
            // Audio focus is requested only on this resume-from-pause path, not on the
            // startPlayback path above.
            AudioFocusManager.instance.requestFocus()
            player.start()
        }
    }

    private val eventListener: Dispatcher.EventListener = Dispatcher.EventListener { event ->
        when (event.code()) {
            1003, 3004,
            1005, 1006,
            2004 -> hidePauseView()
            2005 -> showPauseView()
        }
    }

    private fun updateState(@Suppress("UNUSED_PARAMETER") state: Boolean) {
    }
}
