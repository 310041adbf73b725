/*
 * Describes one episode as Gson parses it from JSON, and turns it into a player MediaSource.
 * getMediaSource builds the source from the H.264 URL on its first call, attaches this model and a
 * VolcConfig as extras, and caches the source in a transient field, so later calls return the same
 * object. The like and collect fields are var and can be changed in place.
 */
package video.model

import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.volcengine.VolcConfig
import com.google.gson.annotations.SerializedName
import com.torbedor.app.vod.scene.AdInitializer

/**
 * 剧集 数据模型
 */
data class VideoModel(

    @SerializedName("vid")
    val vid: String,

    @SerializedName("play_id")
    val playId: String,
    @SerializedName("play_url_h264")
    val playUrlH264: String,
    @SerializedName("play_url_h265")
    val playUrlH265: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("first_frame_url")
    val firstFrameUrl: String,
    @SerializedName("cover")
    val cover: String,
    @SerializedName("duration")
    val duration: Long,
    @SerializedName("order")
    val order: Int,
    @SerializedName("total_count")
    val totalCount: Int,
    @SerializedName("current_count")
    val currentCount: Int,

    @SerializedName("is_liked")
    var liked: Boolean,
    @SerializedName("like_count")
    var likeCount: Int,

    @SerializedName("collect_num")
    var collectNum: Int,
    @SerializedName("is_collected")
    var collected: Boolean,
) : UuidHolder() {

    companion object ConfigFactory {
        const val EXTRA_VIDEO_MODEL = "extra_video_model"

        /**
         * Builds a new config on every call: codec strategy and decoder type are copied from
         * integer settings, and the encode type comes from a boolean setting.
         */
        @JvmStatic
        fun createVolcConfig(): VolcConfig? {
            val config = VolcConfig()
            var value = AdInitializer.getIntConfig("common_codec_strategy")
            config.codecStrategyType = value
            value = AdInitializer.getIntConfig("common_hardware_decode")
            config.playerDecoderType = value
            // 1:h264 2:h265
            value = if (AdInitializer.getBooleanConfig("common_source_encode_type_h265")) 2 else 1
            config.sourceEncodeType = value
            return config
        }
    }

    /**
     * Gson skips transient fields, and data class equality ignores properties declared in the
     * body, so this cache does not affect parsing or equals.
     */
    @Transient
    private var mediaSource: MediaSource? = null

    fun getMediaSource(isSyncProgressEnable: Boolean): MediaSource {
        var mediaSource = this.mediaSource
        if (mediaSource == null) {
            mediaSource = MediaSource.createUrlSource(vid, playUrlH264, vid)
            mediaSource.setCoverUrl(cover)
            mediaSource.setDuration(duration)
            mediaSource.putExtra(
                EXTRA_VIDEO_MODEL, this@VideoModel
            )
            mediaSource.putExtra(
                "extra_volc_config", createVolcConfig()
            )
            // The flag only counts on the first call; after that, the cached source keeps whatever
            // the first call chose.
            if (isSyncProgressEnable) {
                mediaSource.setSyncProgressId(vid)
            }
            this.mediaSource = mediaSource
        }
        return mediaSource
    }
}
