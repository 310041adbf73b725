/*
 * Keeps a list of items in LiveData and fills it page by page from the subclass's loadPage.
 * Refresh replaces the list with the first page, and load-more appends the page at book's next
 * index. Both run in viewModelScope and pass loading and error states through book, whose append
 * and refresh state flows the UI reads via collectPages and collectRefreshState. Subclasses may
 * override the page size and the first page index.
 */
package com.torbedor.app.vod.scene.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.utils.LOG
import data.source.Identifiable
import data.source.ItemProvider
import feed.view.Callbacks
import feed.view.LoadMoreView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import paging.Page
import paging.PagingViewModel
import video.model.LoadState

abstract class VodViewModel<Item : Identifiable> : ViewModel(), ItemProvider<Item>,
    Callbacks.StateCallback, LoadMoreView.OnLoadMoreListener2 {

    open fun getPageSize(): Int = 10
    open fun getFirstPage() = 1
    /**
     * Lazy, so a subclass override of getPageSize is read on first use rather than while the base
     * class is being constructed.
     */
    val book by lazy {
        PagingViewModel<Item>(getPageSize())
    }


    // ItemProvider declares getDataSource(); the property's own getter is renamed so both exist.
    @get:JvmName("dataSourceLiveData")
    val dataSource = MutableLiveData<List<Item>>(mutableListOf())

    override fun getDataSource(): LiveData<out List<Item>> = dataSource

    /**
     * collectLatest cancels a still-running collect call when a newer state arrives, and this
     * suspends until the flow ends or the caller is cancelled.
     */
    suspend fun collectPages(collect: suspend (LoadState) -> Unit) {
        book.appendState.collectLatest(collect)
    }

    suspend fun collectRefreshState(collect: suspend (LoadState) -> Unit) {
        book.refreshState.collectLatest(collect)
    }

    // Inserts the item after the given position, or before the last item when the position is at or past the end.
    fun insert(item: Item, position: Int): Boolean {

        if (position < 0) return false

        val list = dataSource.value
        // A null or empty list returns false, so nothing can be inserted into it.
        if (list.isNullOrEmpty()) return false

        val copy = list.toMutableList()

        // With [a, b, c], position 0 gives [a, item, b, c], while position 2 or 5 gives [a, b,
        // item, c].
        if (position < copy.size - 1) {
            copy.add(position + 1, item)
        } else {
            copy.add(copy.size - 1, item)
        }

        dataSource.value = copy

        return true
    }

    fun removeItem(item: Item?) {

        item ?: return

        // Removes only the first equal element, and publishes the list again even when nothing
        // matched.
        val list = dataSource.value.orEmpty().toMutableList()

        list.remove(item)

        dataSource.value = list

    }


    abstract suspend fun loadPage(page: Int): Page<Item>

    override fun onLoadMore() {
        viewModelScope.launch {
            book.setAppendLoading()
            try {
                val newItems = book.appendPage(
                    loadPage(
                        book.nextPageIndex()
                    )
                )
                // Builds a new list, so the page lands after whatever insert or removeItem left in
                // place.
                dataSource.value =
                    (dataSource.value.orEmpty() + newItems).toMutableList()
            } catch (e: Exception) {
                // On failure the list stays as it was, and only book is told.
                book.handleAppendException(e)
            }
        }
    }



    override fun onRefresh() {
        viewModelScope.launch {
            book.setRefreshLoading()
            LOG.E("sssss", "onRefresh")
            try {
                // Drops every item shown before, including inserted ones.
                dataSource.value =
                    book.refreshPage(loadPage(getFirstPage())).toMutableList()
                LOG.E("sssss", "onRefresh2")
            } catch (e: Exception) {
                LOG.E("sssss", "onRefresh", e)
                e.printStackTrace()
                book.handleRefreshException(e)
            }
        }
    }
}
