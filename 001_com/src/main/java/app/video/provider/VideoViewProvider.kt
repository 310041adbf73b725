/*
 * Exposes a playerkit VideoView to code that needs it.
 */
package app.video.provider

import com.bytedance.playerkit.player.playback.VideoView

interface VideoViewProvider {
    val videoView : VideoView
}
