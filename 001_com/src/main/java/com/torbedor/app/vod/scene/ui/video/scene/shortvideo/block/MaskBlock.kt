package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbedor.app.view.block.Block
import com.torbedor.utils.extension.dpToPx

/** A dark gradient along the bottom of the info layer, so the white texts over the video stay readable. */
class MaskBlock : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return View(parent!!.context).apply {
            // From transparent at the top to black at 0x99 alpha (153/255, about 60%) at the
            // bottom.
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(Color.TRANSPARENT, Color.parseColor("#99000000"))
            )
            // 200dp high, pinned to the bottom of the constraint layout.
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 200.dpToPx().toInt()
            ).apply { bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID }
        }
    }
}
