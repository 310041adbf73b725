package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torbedor.app.view.block.Block

/** Lays the scene's loading / error view over the pager, filling the scene. */
class StateBlock(private val stateView: View) : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // The given view itself is returned; its layout params are replaced to fill a FrameLayout
        // parent.
        stateView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        return stateView
    }
}
