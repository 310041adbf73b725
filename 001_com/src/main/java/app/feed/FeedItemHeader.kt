/*
 * Contract for a feed item header that reports its position and title.
 */
package app.feed

interface FeedItemHeader {
    fun getPosition(): Int

    fun getTitle(): String
}
