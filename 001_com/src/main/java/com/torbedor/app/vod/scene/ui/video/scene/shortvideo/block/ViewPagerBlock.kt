package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView

/**
 * Holds the page view's pager. [currentBlock] is the block manager of the page shown now; the
 * page view's player events are handed to it as "play_back_event". A page reached by the user's
 * own swipe is reported as "viewpager_slide".
 */
class ViewPagerBlock(private val pager: ViewPager2) : Block() {

    private var dragging = false

    /** The block manager of the page at the pager's current item, if that page is laid out. */
    val currentBlock: BlockManager?
        get() {
            // The first child of a ViewPager2 is its internal RecyclerView; anything else gives
            // null.
            val recyclerView = pager.getChildAt(0) as? RecyclerView ?: return null
            // Null while the current page is not laid out; player events arriving then are
            // dropped.
            val holder = recyclerView.findViewHolderForAdapterPosition(pager.currentItem) ?: return null
            // The item view carries its page's manager under R.id.light_fragmentManager.
            return holder.itemView.getTag(R.id.light_fragmentManager) as? BlockManager
        }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        pager.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The page's item views find their parent manager through this tag.
        if (pager.tag == null) {
            pager.tag = mBlockManager
        }
        return pager
    }

    override fun onViewCreated() {
        super.onViewCreated()
        putData(this)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                // A programmatic page change passes through settling without dragging, so it is
                // never reported as a slide.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    dragging = true
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // Cleared only on idle, not on settling, because a fling selects its page
                    // while still settling.
                    dragging = false
                }
            }

            override fun onPageSelected(position: Int) {
                if (dragging) {
                    putData("viewpager_slide", true)
                }
            }
        })
        // Each event goes to the page shown when it arrives, not necessarily the page that raised
        // it.
        getData(ShortVideoPageView::class.java)?.addEventListener { event ->
            currentBlock?.putData("play_back_event", event)
        }
    }
}
