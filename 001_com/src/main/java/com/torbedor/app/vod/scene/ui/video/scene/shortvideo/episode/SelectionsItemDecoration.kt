package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps between the cells of the episode grid: [spacing] is the room shared out between the
 * spanCount columns of a row (none at the outer edges), and rows after the first are spaced by
 * the gap between two columns.
 */
class SelectionsItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || spanCount <= 0) {
            return
        }
        val column = position % spanCount
        val gap = if (spanCount > 1) spacing / (spanCount - 1) else 0
        outRect.left = column * gap / spanCount
        outRect.right = gap - (column + 1) * gap / spanCount
        if (position >= spanCount) {
            outRect.top = gap
        }
    }
}
