package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

/**
 * What the episode picker tells its owner.
 */
interface ChooseEpisodeListener {
    /** The picker was closed. */
    fun dismiss()

    /** An episode was chosen. */
    fun onClick(playId: Int, order: Int)

    /** The picker is to be opened. */
    fun openEpisodePage()

    /** Another page of episodes was shown. */
    fun pageSelect(position: Int)
}
