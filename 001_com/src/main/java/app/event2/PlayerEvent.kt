/*
 * The shared base for this app's player events, holding their numeric codes.
 */
package app.event2

import com.bytedance.playerkit.utils.event.Event

open class PlayerEvent(code: Int) : Event(code) {
    companion object {
        const val CODE_PLAY = 100001
        const val CODE_MESSAGE = 100002
    }
}
