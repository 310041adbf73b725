/*
 * Builds player MediaSources for episodes and picks the H.265 or H.264 URL from a process-wide
 * hardware decode flag. The flag starts from the engine's H.265 hardware setting and can be
 * changed with the setter. Each new source reads the current flag and gets its own VolcConfig.
 */
package app.ixdatra

import android.text.TextUtils
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.volcengine.VolcConfig
import com.ss.ttvideoengine.InfoWrapper

private var hardwareDecodeEnabled: Boolean =
    InfoWrapper.geth265HardwareEnable() == 1

private fun createVolcConfig(): VolcConfig {
    return VolcConfig().also {
        it.codecStrategyType = 0
        it.playerDecoderType = 0
        it.sourceEncodeType = 2
    }
}

/**
 * 是否启用硬解
 */
fun isHardwareDecodeEnabled(): Boolean = hardwareDecodeEnabled

/**
 * 设置是否启用硬解
 */
fun setHardwareDecodeEnabled(enabled: Boolean) {
    hardwareDecodeEnabled = enabled
}

/**
 * 创建可播放的 MediaSource
 * - 优先选择 H265（若硬解开启且 URL 存在），否则 H264
 * - 绑定同步进度与封面
 */
fun createMediaSource(ixdaTra: IxdaTraDetail.EpisodeItem, syncProgress: Boolean = true): MediaSource {
    var url: String = ixdaTra.playUrl ?: ""
    // Example: the flag is on but playUrl265 is empty, so the H.264 URL, or "" when it is null, is
    // kept.
    if (isHardwareDecodeEnabled() && !TextUtils.isEmpty(ixdaTra.playUrl265)) {
        url = ixdaTra.playUrl265 ?: ""
    }
    val mediaSource = MediaSource.createUrlSource(ixdaTra.id.toString(), url, "")
    // Progress is keyed by the episode id string. Passing false leaves it unset.
    if (syncProgress) {
        mediaSource.syncProgressId = mediaSource.mediaId
    }
    if (!TextUtils.isEmpty(ixdaTra.cover)) {
        mediaSource.coverUrl = ixdaTra.cover
    } else {
        mediaSource.coverUrl = ixdaTra.playCover
    }
    mediaSource.duration = ixdaTra.duration ?: 0L
    mediaSource.putExtra("extra_volc_config", createVolcConfig())
    return mediaSource
}
