/*
 * Turns pull-to-refresh and load-more gestures into page requests made through setValue(key, page)
 * on the DataRepository. The LiveData results are fed back into the ContentStoreView.
 * contentObserver reads isLoadMore to decide whether a result advances the page counter or resets
 * it. Resume and pause events, received as block observables, attach and detach both observers and
 * the exposure reporter. Partially shown items are republished as ON_EXPOSURE_ITEM.
 */
package com.torbedor.app.contentstore.view.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.torbedor.app.contentstore.utils.ReportAssist
import com.torbedor.app.contentstore.view.contentview.ContentStoreView
import com.torbedor.app.view.block.Block
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.data.DataRepository
import app.local.LocalChannelItemModel
import app.local.LocalSection
import app.local.LocalIxdaTra

/**
 * Loads one channel's sections, keyed by channelItemModel.key. It observes them only
 * while the view is resumed and reports item exposure.
 */
class ContentStoreBlock(
    private val owner: LifecycleOwner,
    private val contentStoreView: ContentStoreView,
    private val contentDataSource: DataRepository,
    private val channelItemModel: LocalChannelItemModel,
) : Block() {
    private var exposureReporter: ReportAssist? = null

    /**
     * The first page index is whatever getVersion returns, and refresh always resets the counter
     * to it.
     */
    private val pageSize = contentDataSource.getVersion()

    /**
     * Holds the last page whose result has been applied, not the one currently requested.
     */
    private var page = pageSize

    private var isLoadMore: Boolean = false

    private val contentLiveData: LiveData<List<LocalSection>> =
        contentDataSource.observeItems(channelItemModel.key)

    private val statusLiveData: LiveData<Boolean>? =
        contentDataSource.observeFlag(channelItemModel.key)


    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Observers exist only between resume and pause, so results produced while paused reach
        // the view only when the next resume re-observes.
        getObservable<Boolean>("ON_VIEW_RESUME_EVENT", Boolean::class.java)
            .subscribe { onViewResume(it) }
        getObservable<Boolean>("ON_VIEW_PAUSE_EVENT", Boolean::class.java)
            .subscribe { onViewPause(it) }

        exposureReporter = ReportAssist(contentStoreView.getRecyclerView(), object : ReportAssist.ExposureListener {
            override fun onExposure(view: View, position: Int, childPosition: Int, showPartial: Boolean) {
                if (showPartial) {
                    // A childPosition of -1 maps to index 0, e.g. position 2 with -1 reports item
                    // 0 of section 2; a non-section item or an out-of-range index yields null.
                    putData<LocalIxdaTra>(
                        "ON_EXPOSURE_ITEM",
                        (contentStoreView.getItems().getOrNull(position) as? LocalSection)
                            ?.shortPlayerList?.getOrNull(
                                if (childPosition == -1) 0 else childPosition
                            )
                    )
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        contentStoreView.setOnRefreshListener {
            onRefresh(it)
        }
        contentStoreView.setOnLoadMoreListener {
            onLoadMore(it)
        }
        return contentStoreView
    }

    private fun onViewResume(isBackToForeground: Boolean) {
        exposureReporter?.resume()
        // LiveData ignores re-adding the same observer with the same owner, so repeated resumes do
        // not stack observers.
        contentLiveData.observe(owner, contentObserver)
        statusLiveData?.observe(owner, statusObserver)
        // Only an empty view triggers the initial request, so resuming a filled page keeps its
        // content and page counter.
        if (contentStoreView.getItems().isEmpty()) {
            isLoadMore = false
            contentDataSource.setValue(channelItemModel.key, pageSize)
        }
    }

    private fun onViewPause(isBackground: Boolean) {
        exposureReporter?.pause()
        contentLiveData.removeObserver(contentObserver)
        statusLiveData?.removeObserver(statusObserver)
    }

    private val contentObserver = Observer<List<LocalSection>> {
        if (isLoadMore) {
            // With a start index of 1, load-more requests page 2, and only after its result
            // arrives does page become 2, so the next load-more asks for 3.
            page++
            isLoadMore = false
            contentStoreView.updateItems(it)
        } else {
            // Any result that is not a load-more result, including the initial load and a refresh,
            // resets the counter to the first page.
            page = pageSize
            contentStoreView.updateItems(it)
        }
    }
    private val statusObserver = Observer<Boolean> {
        contentStoreView.updateFlag(it)
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        isLoadMore = false
        page = pageSize
        contentDataSource.setValue(channelItemModel.key, page)
    }

    private fun onLoadMore(refreshLayout: RefreshLayout) {
        isLoadMore = true
        // The counter is not advanced here; contentObserver advances it once the result arrives.
        contentDataSource.setValue(channelItemModel.key, page + 1)
    }


}
