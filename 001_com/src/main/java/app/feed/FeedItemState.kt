/*
 * Contract for feed item state: an enabled flag, a writable count and a state value.
 */
package app.feed

interface FeedItemState {
    fun setEnabled(enabled: Boolean)

    fun isEnabled(): Boolean


    fun setCount( count: Int)

    fun getCount(): Int

    fun getState(): Int

}
