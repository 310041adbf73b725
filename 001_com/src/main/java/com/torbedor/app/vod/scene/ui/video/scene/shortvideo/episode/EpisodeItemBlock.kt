package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R

/** The view of one page of the episode picker: the grid list (R.id.recycler_view) its fragment fills. */
class EpisodeItemBlock : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        val list = RecyclerView(context!!).apply {
            id = R.id.recycler_view
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        return FrameLayout(context!!).apply {
            addView(list, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ))
        }
    }
}
