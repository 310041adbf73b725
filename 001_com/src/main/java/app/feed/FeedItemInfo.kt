/*
 * Contract for feed item info: a priority, a name and a writable active flag.
 */
package app.feed

interface FeedItemInfo {
    fun getPriority(): Int
    fun isActive(): Boolean

    fun setActive(active: Boolean)

    fun getName(): String
}
