package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.torbedor.app.view.block.BlockGroup

/** The video layer of a page: a full-size container for the video view and its cover, loading and error layers. */
class VideoViewParentBlock : BlockGroup() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // RelativeLayout, because the child blocks set RelativeLayout params (center, bottom
        // alignment).
        return RelativeLayout(parent!!.context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
}
