package loadmore

import androidx.viewpager2.widget.ViewPager2
import feed.view.LoadMoreView

/**
 * Load-more for a vertical ViewPager2: when the last page becomes the current one, the listener is
 * asked for more, once, until the load is reported finished (setFooterState or finishLoadMore).
 * Nothing is asked while disabled or after a load said there is no more.
 */
class LoadHelper(private val viewPager: ViewPager2) {

    private var listener: LoadMoreView.OnLoadMoreListener2? = null
    private var loading = false
    private var enabled = true
    private var hasMore = true

    init {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val count = viewPager.adapter?.itemCount ?: 0
                // Only the last page asks, for example position 9 of 10 pages. An empty adapter
                // never asks.
                if (count > 0 && position >= count - 1) {
                    maybeLoadMore()
                }
            }
        })
    }

    fun setLoadMoreListener(listener: LoadMoreView.OnLoadMoreListener2?) {
        this.listener = listener
    }

    private fun maybeLoadMore() {
        // loading stays true until setFooterState or finishLoadMore runs. Until then no further
        // load is asked.
        if (!enabled || loading || !hasMore) return
        // Set before the call, so a listener that reports back synchronously ends this load.
        loading = true
        listener?.onLoadMore()
    }

    /** The result of a load: it ends the load; hasMore decides whether the next last page asks again. */
    fun setFooterState(isComplete: Boolean, success: Boolean, hasMore: Boolean) {
        loading = false
        // A failed load keeps the old hasMore, so reaching the last page again retries.
        if (success) {
            this.hasMore = hasMore
        }
    }

    fun isLoadingMore(): Boolean = loading

    fun setLoadMoreEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Ends the load without changing hasMore.
     */
    fun finishLoadMore() {
        loading = false
    }

    fun hasMoreData(): Boolean = hasMore
}
