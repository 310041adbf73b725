package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torbedor.app.view.block.Block

/**
 * The place at the bottom of the scene, above the pager: an empty container, as high as what is
 * put into it (a bottom bar or banner of the scene). It is on the board as this block.
 */
class BottomPlaceBlock : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // Needs a parent; a null parent throws. The height wraps its content, and the container
        // sits at the bottom of a FrameLayout.
        return FrameLayout(parent!!.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
            )
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // On the board, so other blocks can find this place and add their views to it.
        putData(this)
    }
}
