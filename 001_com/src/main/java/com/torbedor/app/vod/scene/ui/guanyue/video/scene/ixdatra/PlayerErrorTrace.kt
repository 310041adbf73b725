package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

// 播放出错
data class PlayerErrorTrace(
    @SerializedName("tag")
    val tag: String = "player", // 收敛标签
    @SerializedName("code")
    val code: Int, // 错误码
    @SerializedName("message")
    val message: String, // 错误信息
) : AbsTechTrace("player_error")
