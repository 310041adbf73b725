package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbedor.app.view.block.BlockGroup
import com.torbedor.utils.extension.dpToPx

/**
 * The column of buttons on the right of the player (head, like, collect), stacked from the top
 * in the order added, standing at the bottom right of the info layer.
 */
class RightVBlock : BlockGroup() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return LinearLayout(parent!!.context).apply {
            // Children are stacked top to bottom in the order added and centered horizontally.
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                marginEnd = 12.dpToPx().toInt()
                // 12dp from the end and 120dp from the bottom of the constraint layout.
                bottomMargin = 120.dpToPx().toInt()
            }
        }
    }
}
