// Stand-in for the Volcengine player kit (not served by a registry): the player plays nothing, so no engine
// is made ahead of time for a source.
package com.bytedance.playerkit.player.volcengine

import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.strategy.source.StrategySource

fun createPreRenderEngine(source: StrategySource): TTVideoEngine? = null
