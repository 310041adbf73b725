package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

// 播放开始
data class PlayerStartTrace(
    @SerializedName("tag")
    val tag: String = "player", // 收敛标签
) : AbsTechTrace("player_start")
