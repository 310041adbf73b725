/*
 * Exposes a live list of episode items and lets callers request a numbered range of items for an
 * id.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import androidx.lifecycle.LiveData

import data.source.Identifiable

interface EpisodeDataSource<Item : Identifiable> {
    val itemsLiveData: LiveData<out List<Item>>
    fun requestPage(id: Int, start: Int, end: Int)
}
