package com.torbedor.app.contentstore.view.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a grid of cards with spanCount columns: horizontalDecoration between columns (split
 * so every card keeps the same width) and verticalDecoration between rows.
 */
class BillBoardItemDecoration(
    private val spanCount: Int,
    private val horizontalDecoration: Int,
    private val verticalDecoration: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Views being removed report NO_POSITION and get no offsets; a spanCount of zero or less would
     * divide by zero below.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || spanCount <= 0) {
            return
        }
        val column = position % spanCount
        // Each column gives horizontalDecoration*(spanCount-1)/spanCount in all, so cards keep one
        // width: span 3, 30px gives 0/20, 10/10, 20/0, gaps 30.
        outRect.left = column * horizontalDecoration / spanCount
        outRect.right = horizontalDecoration - (column + 1) * horizontalDecoration / spanCount
        // Only rows after the first get space above.
        outRect.top = if (position >= spanCount) verticalDecoration else 0
    }
}
