/*
 * Full-screen short-video feed container: a pager wrapped in a pull-to-refresh layout, plus a
 * loading and error overlay, all assembled through a BlockManager. It implements Callbacks and
 * LoadMoreView so an outside loader can drive it. Pull-to-refresh calls the listener set by
 * setRefreshListener. Load-more can start from the refresh footer or from LoadHelper at the pager
 * end, and both reach the listener set by setLoadMoreListener. Results come back through
 * setFooterState, finishLoadMore and finishRefresh, which settle the refresh layout, LoadHelper
 * and overlay. The overlay only appears while the adapter holds no items.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.BottomPlaceBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.RefreshBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.StateBlock
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.header.MaterialHeader
import com.torbedor.utils.ToastUtil
import com.torbedor.iReader.tools.Util
import feed.view.Callbacks
import feed.view.LoadMoreView
import loadmore.LoadHelper

class ShortVideoSceneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Callbacks, LoadMoreView {
    
    var blockManager: BlockManager? = null
    
    val pageView: ShortVideoPageView
    private val refreshLayout: SmartRefreshLayout
    private val stateView: View
    private var loadingView: View? = null
    private var errorView: View? = null
    private var networkDescView: TextView? = null
    private var networkRetryView: TextView? = null
    private val loadHelper: LoadHelper

    private var refreshListener: Callbacks.StateCallback? = null
    private var loadMoreListener: LoadMoreView.OnLoadMoreListener2? = null

    /**
     * The view itself, the pager and its adapter are put into the manager's data before any block
     * is added. The refresh layout and state view reach their blocks through the block
     * constructors instead.
     */
    init {
        blockManager = BlockManager(context).apply {
            putData(this@ShortVideoSceneView)
        }
        pageView = ShortVideoPageView(context).also { blockManager?.putData(it.listAdapter) }
        blockManager?.putData(pageView)
        refreshLayout = SmartRefreshLayout(context).also { it.addView(pageView, SmartRefreshLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        stateView = LayoutInflater.from(context).inflate(R.layout.short_video_state, this, false)
        blockManager?.addBlock(RefreshBlock(refreshLayout))
        blockManager?.addBlock(BottomPlaceBlock())
        blockManager?.addBlock(StateBlock(stateView))
        // The blocks' combined view is built inside a new FrameLayout and fills this view.
        addView(blockManager?.createViewIn(FrameLayout(context)), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // The error screen's back control finishes the hosting Activity. If the context is not an
        // Activity, it does nothing.
        stateView.findViewById<View?>(R.id.error_back)?.setOnClickListener {
            (context as? Activity)?.finish()
        }
        loadingView = stateView.findViewById(R.id.loadingView)
        errorView = stateView.findViewById(R.id.errorView)
        networkDescView = stateView.findViewById(R.id.network_failed_desc)
        networkRetryView = stateView.findViewById(R.id.network_failed_icon)

        // 初始化刷新控件
        refreshLayout.apply {
            setRefreshHeader(MaterialHeader(context))
            setRefreshFooter(FileItemClickListener(context))
            setOnRefreshListener { refresh() }
            setOnLoadMoreListener { loadMore(false) }
        }
        // Second load-more trigger, driven by the pager. It passes mayLoad = true, so the
        // in-flight check in loadMore never drops it.
        loadHelper = LoadHelper(pageView.viewPager)
        loadHelper.setLoadMoreListener(object : LoadMoreView.OnLoadMoreListener2 {
            override fun onLoadMore() {
                loadMore(true)
            }
        })
    }

    fun attachBlock(parentBlock: Block) {

    }

    override fun setRefreshEnabled(enabled: Boolean) {
        refreshLayout.setEnableRefresh(enabled)
    }

    /**
     * isComplete picks between the two handlers. After the refresh layout is updated, LoadHelper
     * receives the same three flags in either case.
     */
    override fun setFooterState(isComplete: Boolean, success: Boolean, hasMore: Boolean) {
        if (isComplete) {
            // 加载完成状态处理
            handleLoadMoreFinish(success, hasMore)
        } else {
            // 加载失败状态处理
            handleLoadMoreResult(success, hasMore)
        }
        loadHelper.setFooterState(isComplete, success, hasMore)
    }

    override fun isLoadingMore(): Boolean = loadHelper.isLoadingMore()

    override fun setLoadMoreEnabled(enabled: Boolean) {
        refreshLayout.setEnableLoadMore(enabled)
        loadHelper.setLoadMoreEnabled(enabled)
    }

    override fun finishLoadMore() {
        // With an empty adapter this shows the loading overlay; otherwise it hides the overlay.
        updateStateView(true)
        loadHelper.finishLoadMore()
    }

    override fun finishRefresh() {
        refreshLayout.finishRefresh()
    }

    override fun setRefreshListener(listener: Callbacks.StateCallback) {
        refreshListener = listener
    }

    override fun autoRefresh() {
        refreshLayout.autoRefresh()
    }

    override fun hasMoreData(): Boolean = loadHelper.hasMoreData()

    override fun isRefreshing(): Boolean = refreshLayout.isRefreshing

    override fun setLoadMoreListener(listener: LoadMoreView.OnLoadMoreListener2) {
        loadMoreListener = listener
    }

    override fun isRefreshEnabled() = refreshLayout.isEnabled

    /**
     * 处理加载更多完成的状态
     */
    private fun handleLoadMoreFinish(success: Boolean, hasMore: Boolean) {
        // On success the refresh animation ends and the overlay is hidden. On failure the footer
        // ends, marked as having no more data when hasMore is false.
        if (success) {
            finishRefresh()
            updateStateView(false)
        } else {
            if (hasMore) {
                refreshLayout.finishLoadMore(true)
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }
    }

    /**
     * 处理加载更多请求结果
     */
    private fun handleLoadMoreResult(success: Boolean, hasMore: Boolean) {
        // On success the refresh ends and, for an empty adapter, the overlay switches to the
        // network-error screen. On failure the footer ends as failed.
        if (success) {
            finishRefresh()
            // 更新UI显示
            updateStateView(false)
            showNetworkError(true)
        } else {
            refreshLayout.finishLoadMore(false) // 加载失败
        }
    }


    /**
     * 更新状态视图：仅在无缓存时显示
     */
    private fun updateStateView(show: Boolean) {
        // 检查是否有缓存数据
        val hasCache = hasCachedEpisodes()
        // When items exist, the overlay is hidden whatever show says.
        if (hasCache) {
            stateView.visibility = GONE
        } else {
            // Showing the loading overlay first hides the error panel, so an earlier error screen
            // is cleared.
            if (show) {
                errorView?.visibility = GONE
            }
            stateView.visibility = if (show) View.VISIBLE else View.GONE
            loadingView?.visibility = if (show) View.VISIBLE else View.GONE
        }
    }


    /**
     * 网络错误显示：仅在无缓存时显示
     */
    private fun showNetworkError(show: Boolean) {
        val hasCache = hasCachedEpisodes()
        if (hasCache) {
            stateView.visibility = GONE
        } else {
            networkDescView?.text = "网络未连接，请检查网络设置"
            networkRetryView?.text = "  点击重试  "
            stateView.visibility = if (show) View.VISIBLE else GONE
            errorView?.visibility = if (show) View.VISIBLE else GONE
            // The listener is set again on every call, replacing the earlier one. With no network,
            // a tap only shows a toast and leaves the error screen up.
            networkRetryView?.setOnClickListener {
                if (!Util.isNetWorkAvailable(context)) {
                    ToastUtil.centerShow("网络异常，请检查网络")
                    return@setOnClickListener
                }
                // Swaps the error panel for the loading one before asking the refresh listener to
                // reload.
                this.errorView?.visibility = GONE
                this.loadingView?.visibility = VISIBLE
                refresh()
            }
        }
    }


    /**
     * 检查是否有缓存数据
     */
    private fun hasCachedEpisodes(): Boolean {
        // The adapter's items decide whether there is content, so the overlay stays hidden once
        // anything has loaded.
        return !pageView.listAdapter.items.isEmpty()
    }

    /**
     * 加载更多
     */
    private fun loadMore(mayLoad: Boolean) {
        // Footer requests that arrive while the pager end's load is in flight are dropped, so the
        // two triggers cannot start duplicate loads; the pager end's own request (mayLoad) comes
        // from the helper, which marks its load in flight before asking.
        if (!mayLoad && loadHelper.isLoadingMore()) {
            return
        }
        // Does nothing until setLoadMoreListener has been called.
        loadMoreListener?.onLoadMore()
    }


    private fun refresh() {
        // Does nothing until setRefreshListener has been called.
        refreshListener?.onRefresh()
    }

}
