package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.app.view.block.Block

/**
 * The data block every page's manager gets first. It has no view: it puts itself on the board
 * and, when the page's manager goes away, stops the page's video so no playback outlives it.
 */
class DataLFragment : Block() {
    override fun onViewCreated() {
        super.onViewCreated()
        putData(this)
    }

    override fun onDestroy() {
        // Stops before super.onDestroy; does nothing when no VideoView is on the board.
        getData(VideoView::class.java)?.stopPlayback()
        super.onDestroy()
    }
}
