/*
 * Describes one drama entry parsed by Gson from JSON keys such as short_play_name and content_tag,
 * with its counts, media URLs and tags. Computed properties turn the raw counts, completion status
 * and tag list into ready-made display strings and empty-checks. Only collectCount and collected
 * are var, so they can be changed in place after parsing.
 */
package app.local

import com.google.gson.annotations.SerializedName
import com.torbedor.app.contentstore.utils.CountFormatter

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor that Gson can use, and a
 * key missing from the JSON keeps its default.
 */
data class LocalIxdaTra(
    @SerializedName("id") val id: Int = -1,
    @SerializedName("short_play_name") val ixdaTraName: String = "",
    @SerializedName("current_count") val currentCount: Int = 0,
    @SerializedName("target_count") val targetCount: Int = 0,
    @SerializedName("cover_url") val coverUrl: String = "",
    @SerializedName("complete_status") val completeStatus: Int = 0,
    @SerializedName("movie_clips_cover") val movieClipsCover: String = "",
    @SerializedName("movie_clips_url_h264") val movieClipsUrlH264: String = "",
    @SerializedName("movie_clips_url_h265") val movieClipsUrlH265: String = "",
    @SerializedName("first_chapter_url") val firstChapterUrl: String = "",
    @SerializedName("collect_count") var collectCount: Int = 0,
    // 点赞总数
    @SerializedName("favor_count") val favorCount: Int = 0,
    // 是否点过赞
    @SerializedName("favored") val favored: Boolean = false,
    // 是否收藏/追剧
    @SerializedName("collected") var collected: Boolean = false,
    // 剧目简介
    @SerializedName("introduce") val introduce: String = "",
    @SerializedName("content_tag") val contentTag: List<LocalTag> = emptyList(),

    ) {
    val episodeLabel: String
        get() = "全${currentCount}集" + if (completeStatus == 1) "" else "  已完结"

    val favorText: String
        get() = CountFormatter.format(favorCount) + "人喜欢"

    val isFavorEmpty: Boolean
        get() = favorCount == 0

    val collectLabel: String
        get() = CountFormatter.format(collectCount) + "人在追"

    val isCollectEmpty: Boolean
        get() = collectCount == 0

    val tagsText: String
        get() {
            // Tags past the third are ignored, and a missing one becomes "".
            val a = contentTag.getOrNull(0)?.tag.orEmpty()
            val b = contentTag.getOrNull(1)?.tag.orEmpty()
            val c = contentTag.getOrNull(2)?.tag.orEmpty()

            // A separator goes only before a non-empty b or c, so tags ["A", "", "C"] give "A ·
            // C".
            return a +
                    (if (b.isNotEmpty()) " · " else "") + b +
                    (if (c.isNotEmpty()) " · " else "") + c
        }

    val episodeTagSummary: String
        get() {
            // The episode count always leads, so the separators always fall between parts: 12 with
            // tags ["A"] gives "12集 · A".
            val episodeText = "${currentCount}集"
            val a = contentTag.getOrNull(0)?.tag.orEmpty()
            val b = contentTag.getOrNull(1)?.tag.orEmpty()
            return episodeText +
                    (if (a.isNotEmpty()) " · " else "") + a +
                    (if (b.isNotEmpty()) " · " else "") + b
        }
}
