package com.torbedor.app.contentstore.view.contentview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.FileItemClickListener
import app.local.LocalSection

/**
 * One channel page of the content store: a pull-to-refresh list of sections. Each section type is
 * drawn by the binders given to [register]; the page's block feeds it with [updateItems] and
 * [updateFlag], and hears pull-to-refresh and load-more through the listeners set here.
 */
class ContentStoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    recyclerSetter: (RecyclerView) -> Unit = {},
    refreshSetter: (SmartRefreshLayout) -> Unit = {},
) : FrameLayout(context, attrs, defStyleAttr) {

    private val adapter = MultiTypeAdapter()
    private val recyclerView = RecyclerView(context)
    private val refreshLayout = SmartRefreshLayout(context)

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        refreshLayout.setRefreshHeader(MaterialHeader(context))
        refreshLayout.setRefreshFooter(FileItemClickListener(context))
        refreshLayout.addView(recyclerView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        addView(refreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The setters run last, after the list and refresh layout are built and attached, so they
        // can change any setting made above.
        recyclerSetter(recyclerView)
        refreshSetter(refreshLayout)
    }

    /** One item class drawn by several binders; linker picks the binder's index for each item. */
    fun <T> register(clazz: Class<T>, vararg binders: ItemViewBinder<T, *>, linker: (Int, T) -> Int) {
        // The linker returns an index into binders. For example, with binders (A, B), a linker
        // result of 1 draws the item with B.
        adapter.register(clazz).to(*binders).withLinker(linker)
    }

    fun getRecyclerView(): RecyclerView = recyclerView

    // This is the adapter's current list, as last given to updateItems.
    fun getItems(): List<Any> = adapter.items

    fun setOnRefreshListener(listener: (RefreshLayout) -> Unit) {
        refreshLayout.setOnRefreshListener { listener(it) }
    }

    fun setOnLoadMoreListener(listener: (RefreshLayout) -> Unit) {
        refreshLayout.setOnLoadMoreListener { listener(it) }
    }

    /** Shows the channel's sections (the whole list, after a refresh or a further page) and ends the pull. */
    fun updateItems(items: List<LocalSection>) {
        // The list is set, not merged, so updateItems must always get the whole list, and the full
        // list is redrawn.
        adapter.items = items
        @Suppress("NotifyDataSetChanged")
        adapter.notifyDataSetChanged()
        // Both the refresh and the load-more are ended, because the same call follows either kind
        // of pull.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    /** Whether further pages can be loaded: without, the footer says there is no more. */
    fun updateFlag(hasMore: Boolean) {
        // Passing false shows the no-more footer and stops further load-more.
        refreshLayout.setNoMoreData(!hasMore)
    }
}
