/*
 * Backs a scrolling list of short-play episodes with ad items mixed in, all held in one LiveData
 * list. onRefresh loads the page of bookId around a stored or restored episode number. onLoadMore
 * adds the next page of the same play or, after its last episode, the episodes of another play
 * from the recommend endpoint, and loadPrevious fills an earlier page. Each merge appends the
 * fetched items and re-sorts with sortOrder, while loadedPages, loadStatus and requestedPlayIds
 * record what is already loaded and are reset by a successful refresh. Progress and failures are
 * reported through state.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpGeneric
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.AdMiddleFeedData
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.Episode
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeIndexUtil
import com.torbedor.iReader.plugin.PluginRely
import data.source.Identifiable
import data.source.ItemProvider
import feed.view.Callbacks
import feed.view.LoadMoreView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import video.model.LoadState
import paging.Page
import app.ixdatra.IxdaTraDetail
import app.ixdatra.IxdaTraDetail.EpisodeItem
import java.util.concurrent.ConcurrentHashMap

class IxdaTraDetailViewModel : ViewModel(), ItemProvider<Identifiable>, EpisodeDataSource<Identifiable>,
    Callbacks.StateCallback, LoadMoreView.OnLoadMoreListener2 {
    /**
     * 数据
     */
    var currentEpisode: Episode? = null
    var bookId: Int = 0
    var needRestoreProgress = false
    /**
     * Host prefix for both episode endpoints; requestNextPlay and fetchPage append their paths to
     * it.
     */
    var apiBase: String = http().getHostPath(IHttp.Host.PHP)
    /**
     * Episode number onRefresh uses to choose the page to fetch; replaced by the history chapIndex
     * when needRestoreProgress is set.
     */
    var page: Int = 1

    //加载状态
    val loadStatus = ConcurrentHashMap<Int, Int>()

    //每页大小
    private val pageSize = 30

    //已加载云的页数
    private val loadedPages = ConcurrentHashMap<Int, HashMap<Int, Boolean>>()

    //请求过的playid
    private val requestedPlayIds = ArrayList<Int>()

    //排序方式
    val sortOrder: Comparator<Identifiable> = Comparator { item1, item2 ->
        var index1 = 0
        // Items of neither type keep index 0 and order 0. A play id not in requestedPlayIds gives
        // index -1, which sorts before every listed play.
        var order1 = 0f
        var index2 = 0
        var order2 = 0f
        if (item1 is EpisodeItem) {
            index1 = requestedPlayIds.indexOf(item1.playId)
            order1 = item1.order.toFloat()
        }
        if (item1 is AdMiddleFeedData) {
            index1 = requestedPlayIds.indexOf(item1.playId)
            order1 = item1.order
        }
        if (item2 is EpisodeItem) {
            index2 = requestedPlayIds.indexOf(item2.playId)
            order2 = item2.order.toFloat()
        }
        if (item2 is AdMiddleFeedData) {
            index2 = requestedPlayIds.indexOf(item2.playId)
            order2 = item2.order
        }
        // Example: with requestedPlayIds [5, 9], episode (play 5, order 30) sorts before episode
        // (play 9, order 2), and an ad (play 9, order 1.5) lands between episodes 1 and 2 of play
        // 9.
        if (index1 == index2) {
            order1.compareTo(order2)
        } else {
            index1.compareTo(index2)
        }
    }

    /**
     * 状态
     */
    var state = MutableLiveData<LoadState>()

    /**
     * 数据
     */
    // ItemProvider declares getDataSource(); the property's own getter is renamed so both exist.
    @get:JvmName("dataSourceLiveData")
    val dataSource = MutableLiveData<List<Identifiable>>(emptyList())

    /**
     * Both interface members return the same LiveData, so every reader sees one list.
     */
    override fun getDataSource(): LiveData<out List<Identifiable>> = dataSource
    override val itemsLiveData: LiveData<out List<Identifiable>>
        get() = dataSource

    /**
     * 加载分页
     */
    private fun loadMore(playId: Int, start: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            state.postValue(LoadState.Loading(msg = "loading"))
            try {
                // The page key comes from the episode number start; the fetched range is
                // inclusive, e.g. start 31 gives 31..60.
                val pageIndex = EpisodeIndexUtil.pageOf(start) - 1
                val res = fetchPage(playId, start, start + pageSize - 1)
                // The merge runs on the main thread, so each load starts from the latest list and a
                // page that is already loaded is not merged again.
                withContext(Dispatchers.Main) {
                    // The check runs after the fetch, so a repeated request still reaches the
                    // network but its items are not added twice.
                    if (loadedPages[playId]?.get(pageIndex) != true) {
                        val list = dataSource.value.orEmpty() + res.items
                        dataSource.value = list.sortedWith(sortOrder)
                    }
                    //记录
                    markLoaded(playId, pageIndex)
                }
                state.postValue(LoadState.Success(isRefresh = false, hasNext = res.hasNext))
            } catch (e: Exception) {
                val code = if (e is HttpException) e.code else -1
                state.postValue(LoadState.Error(isRefresh = false, code = code, msg = e.message.orEmpty(), e = e))
            }
        }
    }

    /**
     * 加载下一剧
     */
    private fun loadNextPlay(lastPlayId: Int, start: Int) {
        val status = loadStatus[lastPlayId]
        // 1 means a request for this play is still running.
        if (status == 1) return
        if (status == 2) {
            state.value = LoadState.Success(isRefresh = false, hasNext = false)
            return
        }
        // Set before launching so a second onLoadMore during the request returns at the check
        // above.
        loadStatus[lastPlayId] = 1
        viewModelScope.launch(Dispatchers.IO) {
            state.postValue(LoadState.Loading(msg = "loading"))
            try {
                val res = requestNextPlay(lastPlayId, start, start + pageSize - 1)
                // The next play is taken from the first item; an empty result gives 0.
                val nextPlayId = if (res.items.isNotEmpty()) (res.items[0] as EpisodeItem).playId else 0
                //已经请求过了
                val isLoaded = loadedPages[nextPlayId]?.get(0) == true
                // A play already in the list means the recommendation came back around, so the
                // list is reported as finished.
                if (isLoaded) {
                    loadStatus[lastPlayId] = 2
                    state.postValue(LoadState.Success(isRefresh = false, hasNext = false))
                    return@launch
                }
                requestedPlayIds.add(nextPlayId)
                markLoaded(nextPlayId, 0)
                // Merged on the main thread, like loadMore, so an overlapping load's items stay.
                withContext(Dispatchers.Main) {
                    val list = dataSource.value.orEmpty() + res.items
                    dataSource.value = list.sortedWith(sortOrder)
                }
                loadStatus[lastPlayId] = 2
                state.postValue(LoadState.Success(isRefresh = false, hasNext = res.hasNext))
            } catch (e: Exception) {
                loadStatus[lastPlayId] = -1
                val code = if (e is HttpException) e.code else -1
                state.postValue(LoadState.Error(isRefresh = false, code = code, msg = e.message.orEmpty(), e = e))
            }
        }
    }

    /**
     * 标记加载过的页
     */
    private fun markLoaded(playId: Int, page: Int) {
        val pages = loadedPages[playId]
        if (pages == null) {
            loadedPages[playId] = hashMapOf(page to true)
        } else {
            pages[page] = true
        }
    }

    /**
     * 请求下一剧
     */
    private suspend fun requestNextPlay(playId: Int, start: Int, end: Int): Page<out Identifiable> {
        val url: String = apiBase + "/bookstore/recommend/short_play/episode_list/for_dj"
        val response = httpGeneric<IxdaTraDetail>(url) {
            param("playId", playId)
            param("start", start)
            param("end", end)
        }
        return response.getOrThrow().copy()
    }

    /**
     * 请求某一页
     */
    private suspend fun fetchPage(playId: Int, start: Int, end: Int): Page<out Identifiable> {
        val url: String = "$apiBase/bookstore/short_play/v1/episode_list/for_dj"
        val response = httpGeneric<IxdaTraDetail>(url) {
            param("playId", playId)
            param("start", start)
            param("end", end)
        }
        return response.getOrThrow().copy()
    }

    /**
     * 更新item
     */
    private fun applyItemFields(list: MutableList<Identifiable>, item: Identifiable, index: Int) {
        val targetItem = list[index] as? EpisodeItem
        (item as? AdMiddleFeedData)?.apply {
            playId = targetItem?.playId ?: 0
            order = (targetItem?.order ?: 0).toFloat() - 0.5f
        }
    }

    /**
     * 加载上一页
     */
    fun loadPrevious(index: Int) {
        currentEpisode ?: return
        // Continues only when episodeCount modulo pageSize is 0 or 1.
        if (currentEpisode?.episodeCount!! % pageSize > 1) return
        val pageIndex = EpisodeIndexUtil.pageOf(currentEpisode?.episodeCount ?: 1) - 1
        if (pageIndex < 0) return
        // Example: page key 2 gives start 61, fetching 61..90.
        val start = pageIndex * 30 + 1
        val isLoad = loadedPages[currentEpisode!!.id]?.get(pageIndex) == true
        if (!isLoad) {
            loadMore(currentEpisode?.id ?: 0, start)
        }
    }

    /**
     * 去除广告
     */
    fun filterDataItems() {
        // Keeps only EpisodeItem entries, dropping ads; posts the result so it can be called off
        // the main thread.
        val res = dataSource.value?.toMutableList()?.filterIsInstance<EpisodeItem>()
        dataSource.postValue(res)
    }

    /**
     * 移除item
     */
    fun removeItem(item: Identifiable?) {
        item ?: return
        val list = dataSource.value.orEmpty().toMutableList()
        // Removes only the first element equal to item.
        list.remove(item)
        // Assigning value requires the main thread, as in removeItems and insert.
        dataSource.value = list
    }

    /**
     * 移除item
     */
    fun removeItems(items: Collection<Identifiable>?) {
        if (items.isNullOrEmpty()) return
        val list = dataSource.value.orEmpty().toMutableList()
        list.removeAll(items)
        dataSource.value = list
    }

    /**
     * 插入item
     */
    fun insert(item: Identifiable, index: Int): Boolean {
        if (index < 0) return false
        //空页面，不允许插入
        val list = dataSource.value?.toMutableList()
        // An empty or null list refuses the insert.
        if (list.isNullOrEmpty()) return false
        // The new item goes right before the episode now at index + 1 and takes its fields; at or
        // past the last index it goes before the last item. Example: size 5, index 4 inserts at 4.
        if (index < list.size - 1) {
            applyItemFields(list, item, index + 1)
            // The list is not re-sorted here; the copied playId and order keep the item in place
            // when a later merge sorts.
            list.add(index + 1, item)
        } else {
            applyItemFields(list, item, list.size - 1)
            list.add(list.size - 1, item)
        }
        dataSource.value = list
        return true
    }

    /**
     * 创建
     */
    fun createCallback(provider: IxdaTraCallback.Provider): IxdaTraCallback {
        // Each call builds a new IxdaTraDetailCallback.
        return IxdaTraDetailCallback()
    }

    override fun requestPage(gid: Int, lastOrder: Int, count: Int) {
        // lastOrder is passed on as the starting episode number; the range size is always
        // pageSize.
        loadMore(gid, lastOrder)
    }

    override fun onLoadMore() {
        // Ads are skipped so the position comes from the last real episode.
        val last = dataSource.value?.findLast { it is EpisodeItem } as? EpisodeItem
        if (last == null) {
            onRefresh()
            return
        }
        // Example: currentCount 80 and order 80 loads another play from episode 1; order 60 loads
        // 61..90 of the same play.
        if (last.order == last.currentCount) {
            loadNextPlay(last.playId, 1)
        } else {
            loadMore(last.playId, last.order + 1)
        }
    }

    override fun onRefresh() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                if (needRestoreProgress) {
                    val bookHistory = PluginRely.getBookReadHistory(bookId.toString())
                    page = bookHistory?.chapIndex ?: 1
                }
                state.postValue(LoadState.Loading(msg = "loading"))
                val pageIndex = EpisodeIndexUtil.pageOf(page) - 1
                val start = pageIndex * 30 + 1
                // bookId doubles as the play id for the first fetch.
                val res = fetchPage(bookId, start, start + pageSize - 1)
                //新加载的播放id
                requestedPlayIds.add(bookId)
                markLoaded(bookId, pageIndex)
                if (res.items.isEmpty()) {
                    state.postValue(
                        LoadState.Error(
                            isRefresh = true, code = -1, msg = "核心字段缺失"
                        )
                    )
                } else {
                    // Tracking is reset only on a non-empty result, then rebuilt for the one page
                    // just loaded.
                    loadedPages.clear()
                    loadStatus.clear()
                    requestedPlayIds.clear()
                    requestedPlayIds.add(bookId)
                    markLoaded(bookId, pageIndex)
                    // Replaces the whole list with the new page, unsorted, dropping earlier items
                    // and ads.
                    dataSource.postValue(res.items)
                    state.postValue(LoadState.Success(isRefresh = true, hasNext = res.hasNext))
                }
            } catch (e: Exception) {
                val code = if (e is HttpException) e.code else -1
                state.postValue(LoadState.Error(isRefresh = true, code = code, msg = e.message.orEmpty(), e = e))
            }
        }
    }
}
