/*
 * A player event carrying optional text, which recycle clears before reuse.
 */
package app.event2

class MessageEvent : PlayerEvent(CODE_MESSAGE) {
    var text: String? = null

    override fun recycle() {
        super.recycle()
        text = null
    }
}
