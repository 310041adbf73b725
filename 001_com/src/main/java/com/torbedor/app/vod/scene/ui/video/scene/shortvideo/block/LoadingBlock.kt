package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.bytedance.playerkit.player.event.InfoBufferingEnd
import com.bytedance.playerkit.player.event.InfoBufferingStart
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.Block

/** A spinner in the middle of the video while the player buffers; gone once it plays, renders or fails. */
class LoadingBlock : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return ProgressBar(parent!!.context).apply {
            visibility = View.GONE
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE) }
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("play_back_event", Event::class.java).subscribe {
            when {
                it is InfoBufferingStart -> view?.visibility = View.VISIBLE
                // Any of these hides the spinner; other events leave it unchanged.
                it is InfoBufferingEnd || it.code() == 3004 || it.code() == 2009 -> view?.visibility = View.GONE
            }
        }
        // Hidden on each bind, so a reused page does not carry over the spinner of the last
        // episode.
        getObservable("view_holder_bind", Boolean::class.java).subscribe { view?.visibility = View.GONE }
    }
}
