/*
 * Describes a load as loading, success or error; refresh flags let callers tell a first or
 * pull-to-refresh load from paging.
 */
package video.model

sealed interface LoadState {
    companion object {
        const val LOADING = "loading"

        /**
         * Shared instance carrying the default loading message.
         */
        val defaultLoading = Loading()
    }

    data class Loading(val msg: String = LOADING) : LoadState

    data class Success(val isRefresh: Boolean, val hasNext: Boolean) : LoadState

    data class Error(val isRefresh: Boolean, val code: Int, val msg: String, val e: Exception? = null) :
            LoadState
}
