package com.bytedance.playerkit.player.volcengine.daishu.preload

import com.ss.ttvideoengine.source.Source

/** Result of a preload for one video of a page; result 2 means its data is ready (then it is pre-rendered). */
interface DsPreloadListener {
    /**
     * source may be null; pageName names the page the video belongs to.
     */
    fun onResult(result: Int, vid: String, source: Source?, pageName: String)
}
