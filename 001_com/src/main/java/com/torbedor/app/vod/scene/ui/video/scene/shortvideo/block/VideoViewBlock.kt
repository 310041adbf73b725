package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.app.view.block.Block

/**
 * Holds the page's [VideoView]: it is the block's view (filling its parent) and is put on the
 * board, so other blocks reach it with getData(VideoView::class.java). Each bind of the page's
 * item is passed on as "video_view_bind".
 */
class VideoViewBlock(val videoView: VideoView) : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        videoView.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        return videoView
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // On the board, so DataLFragment can stop its playback when the page goes away.
        putData(videoView)
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            // The same Boolean is passed on unchanged.
            putData("video_view_bind", it)
        }
    }
}
