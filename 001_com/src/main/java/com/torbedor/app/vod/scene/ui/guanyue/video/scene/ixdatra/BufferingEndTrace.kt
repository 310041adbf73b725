package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

// 缓冲结束
data class BufferingEndTrace(
    @SerializedName("tag")
    val tag: String = "player", // 收敛标签
    @SerializedName("cost")
    val cost: Long, // 缓冲耗时，单位毫秒
) : AbsTechTrace("buffering_end")
