package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

// 切换视频
data class VideoSwitchTrace(
    @SerializedName("tag")
    val tag: String = "player", // 收敛标签
) : AbsTechTrace("video_switch")
