/*
 * Adds observable load states to PagingList: refreshState and appendState both start at
 * LoadState.defaultLoading and switch to Loading when the setters are called. appendPage and
 * refreshPage simply delegate to addPage and resetPages, so refreshing also clears finished. The
 * exception handlers turn any exception into a numeric code and a message and pass them to
 * appendFailed or refreshFailed.
 */
package paging

import com.torbedor.app.net.api.HttpException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import video.model.LoadState

class PagingViewModel<Item>(pageSize: Int) : PagingList<Item>(pageSize) {

    val refreshState: Flow<LoadState>
    val appendState: Flow<LoadState>

    private val mutableRefreshState = MutableStateFlow<LoadState>(
        LoadState.defaultLoading
    )
    private val mutableAppendState = MutableStateFlow<LoadState>(
        LoadState.defaultLoading
    )

    /**
     * This block must stay below the two mutable flow declarations, because Kotlin runs
     * initializers in text order and the flows would otherwise still be null here.
     */
    init {
        // asStateFlow exposes a read-only view of the refresh state.
        refreshState = mutableRefreshState.asStateFlow()
        appendState = mutableAppendState
    }

    fun appendPage(page: Page<Item>, index: Int = -1): List<Item> {
        return addPage(page, index)
    }

    fun refreshPage(page: Page<Item>): List<Item> {
        return resetPages(page)
    }

    fun setAppendLoading(msg: String? = null) {
        // A null message falls back to "loading".
        mutableAppendState.value = LoadState.Loading(msg ?: "loading")
    }

    fun setRefreshLoading(msg: String? = null) {
        mutableRefreshState.value = LoadState.Loading(msg ?: "loading")
    }

    fun appendFailed(code: Int, msg: String, e: Exception? = null) {

    }

    fun refreshFailed(code: Int, msg: String, e: Exception? = null) {

    }

    fun handleAppendException(e: Exception) {
        // An HttpException passes on its own code, for example 404, while any other exception gets
        // -1; a null message becomes an empty string.
        val code = if (e is HttpException) {
            e.code
        } else {
            -1
        }
        appendFailed(code, e.message ?: "", e)
    }

    fun handleRefreshException(e: Exception) {
        val code = if (e is HttpException) {
            e.code
        } else {
            -1
        }
        refreshFailed(code, e.message ?: "", e)
    }
}
