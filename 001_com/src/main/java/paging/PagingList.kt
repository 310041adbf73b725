/*
 * Keeps loaded pages in insertion order and tracks whether more can be loaded. hasMore and
 * nextPageIndex both read the last page in the list, and finish() overrides them until resetPages
 * clears it.
 */
package paging

/**
 * 按顺序保存已加载的分页，并记录是否还能继续加载
 */
open class PagingList<T>(val pageSize: Int) {

    private var finished: Boolean = false
    private val pages = mutableListOf<Page<T>>()

    fun addPage(page: Page<T>, index: Int = -1): List<T> {

        // Any index outside 0 until size, including the default -1, appends at the end instead of
        // inserting.
        if (index >= 0 && index < pages.size) {
            pages.add(index, page)
        } else {
            pages.add(page)
        }
        return page.items
    }

    fun finish() {
        finished = true
    }

    fun resetPages(page: Page<T>): List<T> {
        finished = false
        pages.apply {
            clear()
            add(page)
        }
        return page.items
    }

    fun hasMore(): Boolean {
        if (finished) {
            return false
        }
        return if (pages.isNotEmpty()) {
            pages.last().hasNext
        } else {
            // With no pages loaded, nothing can be continued, so this is false.
            false
        }
    }

    fun nextPageIndex(): Int {
        if (!hasMore()) {
            throw IllegalStateException("has no more data!")
        }
        // For example, a last page with index 3 gives 4; call hasMore first, because this throws
        // when it is false.
        return pages.last().index + 1
    }
}
