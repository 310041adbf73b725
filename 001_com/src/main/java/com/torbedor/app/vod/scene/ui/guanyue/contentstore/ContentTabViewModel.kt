/*
 * Loads channel tabs and per-channel section lists over HTTP on the IO dispatcher and publishes
 * them through LiveData. refresh fetches the tab list for currentKey, and setValue fetches one
 * page of sections for a given key. setValue keeps the last page info per key in pageInfoMap, so
 * the cursors from one response feed the next request. Page lists live in one LiveData per key,
 * which observeItems creates on first use. The two collect methods send the id and only log
 * failures.
 */
package com.torbedor.app.vod.scene.ui.guanyue.contentstore

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.channel3.ChannelModel
import app.channel3.ContentStore
import app.channel3.FeedConverter
import app.channel3.PagedResponse
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpGeneric
import com.torbedor.utils.ToastUtil
import app.data.DataRepository
import app.data.ItemsSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.local.LocalChannelItemModel
import app.local.LocalSection

class ContentTabViewModel : ViewModel(), ItemsSource, DataRepository {

    private val tabs = MutableLiveData<List<LocalChannelItemModel>>()
    /**
     * Holds one LiveData per channel key; entries are added only by observeItems and never
     * removed.
     */
    private val pageLiveDataMap = mutableMapOf<String, MutableLiveData<List<LocalSection>>>()

    /**
     * Holds the page info from the last response per key; a null entry means no cursors are known,
     * so the next non-first page sends 0 for both cursors.
     */
    private val pageInfoMap = mutableMapOf<String, PagedResponse.PageInfo?>()

    /**
     * Sent as the "key" parameter by refresh; it is empty until a caller sets it.
     */
    var currentKey: String = ""

    override fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val local = (http().getHostPath() + "/bookstore/local/visual/standard/nav/v2")
                val response = httpGeneric<ChannelModel>(local) {
                    params(mapOf("key" to currentKey))
                }
                tabs.postValue(FeedConverter.mapUsers(response.getOrNull()))
            } catch (e: Exception) {
                // Posting an empty list on failure still gives observers a value to react to.
                tabs.postValue(listOf())
            }
        }
    }

    override fun setValue(key: String, pageIndex: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val local = (http().getHostPath() + "/bookstore/local/visual/channel/list/v2")
                val hashMap = mutableMapOf<String, String>()
                hashMap["key"] = key
                hashMap["page"] = pageIndex.toString()

                // getVersion returns FIRST_PAGE (1), so page 1 clears the stored cursors and sends
                // no cursor parameters.
                if (pageIndex == getVersion()) {
                    pageInfoMap[key] = null
                } else {
                    // Only an explicit false stops the request; a missing page info lets it go
                    // ahead. Re-posting the current list gives observers an update even though
                    // nothing new was loaded.
                    if (pageInfoMap[key]?.hasMore == false) {
                        ToastUtil.centerShow("没有更多短剧，看看其他频道吧")
                        val last = observeItems(key).value ?: listOf()
                        observeItems(key).postValue(last)
                        return@launch
                    }
                    hashMap["start_cursor"] = (pageInfoMap[key]?.startCursor ?: 0).toString()
                    hashMap["current_cursor"] = (pageInfoMap[key]?.curCursor ?: 0).toString()
                }
                val response = httpGeneric<ContentStore>(local) {
                    params(hashMap)
                }
                val it = response.getOrNull()?.copy()
                // The toast shows only when the response reports no more pages and also carries no
                // sections.
                if (it?.pageInfo?.hasMore != true) {
                    if ((it?.section ?: listOf()).isEmpty()) {
                        ToastUtil.centerShow("没有更多短剧，看看其他频道吧")
                    }
                }
                // This is stored even when null, so a failed parse does not block the next page
                // request at the hasMore check.
                pageInfoMap[key] = it?.pageInfo
                val last = observeItems(key)
                var newList = mutableListOf<LocalSection>()
                // For example, page 1 replaces the list with the new sections, while page 2
                // appends them after the sections already shown.
                if (pageIndex != getVersion()) {
                    newList.addAll(last.value ?: listOf())
                }
                newList.addAll(FeedConverter.mapFeedItems(it))
                observeItems(key).postValue(newList)
            } catch (e: Exception) {
                ToastUtil.centerShow("加载失败，请稍后再试")
                // On any error, the existing list is posted again unchanged so observers are not
                // left waiting.
                val itemModels = observeItems(key).value ?: listOf()
                observeItems(key).postValue(itemModels)
            }
        }
    }

    fun reportCollectAdd(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val local = (http().getHostPath() + "/reading/open/collect/add")
                httpGeneric<ContentStore>(local) {
                    params(mapOf("id" to id))
                }
            } catch (e: Exception) {
                // The response body is ignored; errors are only printed.
                e.printStackTrace()
            }
        }
    }

    fun reportCollectRemove(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val local = (http().getHostPath() + "/reading/open/collect/remove")
                httpGeneric<ContentStore>(local) {
                    params(mapOf("id" to id))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getVersion(): Int {
        return FIRST_PAGE
    }

    override fun observeList(): MutableLiveData<List<LocalChannelItemModel>> {
        return tabs
    }

    /**
     * Lazily creates and caches the LiveData, so every call with the same key returns the same
     * instance.
     */
    override fun observeItems(s: String): MutableLiveData<List<LocalSection>> {
        return if (pageLiveDataMap[s] == null) {
            val liveData = MutableLiveData<List<LocalSection>>()
            pageLiveDataMap[s] = liveData
            liveData
        } else {
            pageLiveDataMap[s]!!
        }
    }

    companion object {

        private const val FIRST_PAGE = 1
    }
}
