package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.text.TextUtils
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.Block
import app.ixdatra.IxdaTraDetail
import app.ixdatra.setHardwareDecodeEnabled

/**
 * Playback error monitor for short-video single playback.
 *
 * Its event listener turns hardware decoding off when a `StateError` (code 2009)
 * carries the error code -499981.
 *
 * Also tracks video bind state and sets `item_data_invalid` when no play URL exists.
 */
class PlayErrorBlock : Block() {

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        getObservable("video_view_bind", Boolean::class.java).subscribe { onVideoBind(it) }
        getObservable("play_back_event", Event::class.java).subscribe { eventListener.onEvent(it) }
    }

    private fun onVideoBind(isBind: Boolean) {
        if (isBind) {
            val item = getData(IxdaTraDetail.EpisodeItem::class.java)
            // The item counts as invalid only when both URLs are empty; a missing item also makes
            // both checks true.
            if (TextUtils.isEmpty(item?.playUrl265) && TextUtils.isEmpty(item?.playUrl)) {
                putData("item_data_invalid", true)
            }
        }
    }

    private fun handleEvent(event: Event) {
        // Only code 2009 events are checked; every other event is ignored.
        if (event.code() != 2009) return
        val stateError = event as? StateError
        val error = stateError?.e
        // A missing StateError cast or a null error maps to -1, which never matches the code
        // below.
        val errorCode = if (stateError != null && error != null) error.code else -1
        if (errorCode == -499981) {
            // Turns hardware decoding off through the shared setting only when the code is exactly
            // -499981.
            setHardwareDecodeEnabled(false)
        }
    }

    private val eventListener: Dispatcher.EventListener = Dispatcher.EventListener { event ->
        handleEvent(event)
    }
}
