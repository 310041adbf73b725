package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

// 按天汇总的播放记录
data class PlayRecordTrace(
    @SerializedName("tag")
    val tag: String = "player", // 收敛标签
    @SerializedName("start_count")
    val startCount: Int, // 起播次数
    @SerializedName("duration")
    val duration: Long, // 播放时长，单位毫秒
) : AbsTechTrace("play_record")
