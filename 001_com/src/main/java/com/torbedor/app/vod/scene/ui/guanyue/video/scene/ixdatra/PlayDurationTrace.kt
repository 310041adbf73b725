package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

// 播放时长
data class PlayDurationTrace(
    @SerializedName("tag")
    val tag: String = "player", // 收敛标签
    @SerializedName("duration")
    val duration: Long, // 播放时长，单位毫秒
) : AbsTechTrace("play_duration")
