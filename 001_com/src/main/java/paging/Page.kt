/*
 * Holds one loaded page: its items, its index, and whether more follow.
 */
package paging

open class Page<out T>(
    @Transient val items: List<T>,
    @Transient val index: Int,
    @Transient val hasNext: Boolean,
)
