/*
 * Converts a mixed list of identifiable feed items into player strategy sources. Only EpisodeItem
 * entries are kept, and each becomes a MediaSource. The player's Mapper then converts them, using
 * the cache-key factory and track selector from VolcPlayerInit.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import app.ixdatra.IxdaTraDetail
import app.ixdatra.createMediaSource
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.volcengine.Mapper
import com.bytedance.playerkit.player.volcengine.VolcPlayerInit
import com.ss.ttvideoengine.strategy.source.StrategySource
import data.source.Identifiable

fun List<Identifiable>?.toStrategySources(): List<StrategySource>? {
    // Null or empty input yields null. A non-empty list with no EpisodeItem still reaches the
    // Mapper, with an empty source list.
    if(this == null) return null
    if(this.isEmpty()) return null
    val mediaSources: ArrayList<MediaSource> = ArrayList()
    val episodes: ArrayList<IxdaTraDetail.EpisodeItem> = ArrayList()
    for (i in this) {
        if(i is IxdaTraDetail.EpisodeItem) {
            episodes.add(i)
        }
    }
    for (i in episodes) {
        mediaSources.add(createMediaSource(i))
    }
    return Mapper.mediaSources2StrategySources(mediaSources, VolcPlayerInit.getCacheKeyFactory(), VolcPlayerInit.getTrackSelector(), 1)
}
