package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import app.ixdatra.IxdaTraDetail
import com.bumptech.glide.Glide
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.Block

/**
 * The episode's cover over the video: shown with the cover of each bound episode, hidden once
 * the first frame is rendered (player event 3004).
 */
class CoverBlock : Block() {
    private var coverView: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return ImageView(parent!!.context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }.also { coverView = it }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // Each bind shows the cover again, so a reused page does not keep the last episode's cover
        // hidden.
        getObservable("view_holder_bind", Boolean::class.java).subscribe { showCover() }
        getObservable("play_back_event", Event::class.java).subscribe {
            // Only hides the cover; it comes back on the next bind.
            if (it.code() == 3004) {
                coverView?.visibility = View.GONE
            }
        }
    }

    private fun showCover() {
        val view = coverView ?: return
        val item = getData(IxdaTraDetail.EpisodeItem::class.java)
        // An empty cover falls back to playCover.
        val cover = item?.cover?.takeIf { it.isNotEmpty() } ?: item?.playCover
        view.visibility = View.VISIBLE
        if (cover.isNullOrEmpty()) {
            // With no picture at all, the old image is cleared so a reused view shows nothing
            // stale.
            view.setImageDrawable(null)
        } else {
            Glide.with(view).load(cover).into(view)
        }
    }
}
