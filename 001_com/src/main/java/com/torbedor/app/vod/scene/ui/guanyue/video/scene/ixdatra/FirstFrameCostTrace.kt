package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

// 首帧耗时
data class FirstFrameCostTrace(
    @SerializedName("tag")
    val tag: String = "player", // 收敛标签
    @SerializedName("type")
    val type: String = "slide_first_frame" ,// 首帧类型
    @SerializedName("cost")
    val cost: Long, // 首帧耗时，单位毫秒
    @SerializedName("status")
    var cacheStatus: String // 缓存状态和预渲染状态
) : AbsTechTrace("first_frame_cost")
