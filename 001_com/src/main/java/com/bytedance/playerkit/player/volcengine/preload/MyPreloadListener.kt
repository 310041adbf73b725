package com.bytedance.playerkit.player.volcengine.preload

import com.ss.ttvideoengine.source.Source

/** Result of a preload for one video; result 2 means its data is ready (MyStrategyManager then pre-renders it). */
interface MyPreloadListener {
    /**
     * msg is the result code; source may be null.
     */
    fun onResult(msg: Int, vid: String, source: Source?)
}
