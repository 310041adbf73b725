package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate

/**
 * The page of a middle feed ad in the episode pager: a full-size black page holding the ad's
 * view. The view model that inserted the ad is told when such a page leaves the screen, so
 * the ad is paused there.
 */
class AdMiddleFeedItemDelegate(
    private val viewModel: AdMiddleFeedViewModel
) : ItemViewDelegate<AdMiddleFeedData, AdMiddleFeedItemDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val container = FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            // RecyclerView layout params make the page fill the pager in both directions.
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return ViewHolder(container)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: AdMiddleFeedData) {
        holder.item = item
        val container = holder.container
        // An ad already in this page is left untouched on rebind.
        if (item.adView.parent === container) {
            return
        }
        container.removeAllViews()
        (item.adView.parent as? ViewGroup)?.removeView(item.adView)
        container.addView(item.adView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val item = holder.item ?: return
        // Without an Activity context the view model is not told that the ad left the screen.
        val activity = holder.container.context as? android.app.Activity ?: return
        viewModel.onAdVisibilityChanged(activity, false, item)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // The page is emptied on recycling, so a reused holder never shows an old ad.
        holder.container.removeAllViews()
        holder.item = null
    }

    class ViewHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container) {
        var item: AdMiddleFeedData? = null
    }
}
