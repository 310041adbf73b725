package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

/**
 * Episodes are listed in pages of 30: page k (0-based) holds episodes k*30+1 to k*30+30.
 */
object EpisodeIndexUtil {

    const val PAGE_SIZE = 30

    /** The 1-based page of an episode number (1-based); 0 for numbers below 1. */
    @JvmStatic
    fun pageOf(episode: Int): Int = if (episode < 1) 0 else (episode - 1) / PAGE_SIZE + 1

    /** The 0-based page of an episode index (0-based). */
    @JvmStatic
    fun pageIndexOf(index: Int): Int = if (index < 0) 0 else index / PAGE_SIZE

    /** Pages needed for a count of episodes. */
    @JvmStatic
    fun getPageCount(total: Int): Int = if (total <= 0) 0 else (total + PAGE_SIZE - 1) / PAGE_SIZE
}
