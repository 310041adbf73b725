package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.view.Gravity
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.torbedor.utils.extension.dpToPx

/**
 * The load-more footer of the short-video scene: a small spinner that turns while more items
 * load, and stays hidden once there is no more data.
 */
class FileItemClickListener(context: Context) : SimpleComponent(context, null, 0), RefreshFooter {
    private val progress = ProgressBar(context)
    private var noMoreData = false

    init {
        gravity = Gravity.CENTER
        val size = 24.dpToPx().toInt()
        addView(progress, RelativeLayout.LayoutParams(size, size).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        })
        minimumHeight = 48.dpToPx().toInt()
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        // The spinner shows when loading starts, unless there is no more data.
        progress.visibility = if (noMoreData) GONE else VISIBLE
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        progress.visibility = GONE
        // Hides the spinner whether or not loading succeeded; 0 is the delay in milliseconds
        // before the footer closes.
        return 0
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        this.noMoreData = noMoreData
        progress.visibility = if (noMoreData) GONE else VISIBLE
        // True tells the refresh layout that this footer handles the no-more-data state itself.
        return true
    }
}
