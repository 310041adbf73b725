/*
 * Holds one page of items, its page index and whether more pages follow.
 */
package app.channel3

open class PagedData<T>(
    @Transient val items: List<T>?,
    @Transient val index: Int?,
    @Transient val hasNext: Boolean?
)
