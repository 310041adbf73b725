package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

/**
 * One cell of the episode picker: episode [order] (1-based) of drama [playId]. [isSelected] starts
 * true for every cell and is cleared once the episode's data is in the page's list
 * (ChooseEpisodeFragment's refresh).
 */
data class EpisodeItem(
    val playId: Int,
    val order: Int,
    var isSelected: Boolean
)
