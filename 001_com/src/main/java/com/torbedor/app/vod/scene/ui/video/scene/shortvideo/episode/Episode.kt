package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

/**
 * The episode the player shows, for the episode picker: the series (playId), how many episodes it
 * has, its name and whether it is complete, and which episode is current (order, 1-based).
 */
class Episode(
    val total: Int,
    val name: String,
    order: Int,
    val playId: Int,
    val completeStatus: Int
) {
    /** 0-based index of the current episode. */
    var currentIndex: Int = order - 1

    val order: Int
        get() = currentIndex + 1

    val episodeCount: Int
        get() = total

    val seriesId: Int
        get() = playId

    /**
     * Both id and seriesId return playId.
     */
    val id: Int
        get() = playId
}
