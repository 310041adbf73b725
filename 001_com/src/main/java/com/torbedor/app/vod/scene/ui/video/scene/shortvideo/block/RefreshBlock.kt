package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torbedor.app.view.block.Block

/** Puts the scene's pull-to-refresh layout (which holds the pager) into the scene, filling it. */
class RefreshBlock(private val refreshLayout: SmartRefreshLayout) : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // The given layout itself becomes the view, and its layout params are replaced to fill a
        // FrameLayout parent.
        refreshLayout.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        return refreshLayout
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // On the board, so other blocks can reach the refresh layout with
        // getData(SmartRefreshLayout::class.java).
        putData(refreshLayout)
    }
}
