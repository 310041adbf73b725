package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

// 缓冲开始
data class BufferingStartTrace(
    @SerializedName("tag")
    val tag: String = "player", // 收敛标签
    @SerializedName("buffer_type")
    val bufferType: String, // 缓冲类型
) : AbsTechTrace("buffering_start")
