/*
 * Wraps a feed ad view with its exposure, reward, play id and list order state, plus a random
 * per-instance id.
 */
package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed

import android.view.View
import data.source.Identifiable
import java.util.UUID

data class AdMiddleFeedData constructor(
    val adView: View,
    var hasExpose: Boolean = false,
    var isRewardVideo: Boolean = false,
    var playId: Int = 0,
    var order: Float = 0F// 广告在列表中的排序表示
) : Identifiable {
    /**
     * Declared in the body, so it is left out of equals; copy builds a new instance with a new id.
     */
    private val uuid: String = UUID.randomUUID().toString()

    override val uuid2: String
        get() = uuid
}
