/*
 * Adapter that registers ShortVideoDelegate on construction to display each VideoModel item in the
 * list.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import com.drakeet.multitype.MultiTypeAdapter
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.itemdelegate.ShortVideoDelegate
import video.model.VideoModel

open class ShortVideoAdapter : MultiTypeAdapter() {

    init {
        register(VideoModel::class.java, ShortVideoDelegate())
    }
}
