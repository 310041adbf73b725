/*
 * Turns a paged feed response, read through either Gson or fastjson field names, into a flat list
 * of play cards for the paging layer. The constructor flattens the play lists of every section
 * into one list, drops cards with no first chapter URL, and passes that list to PagedResult with
 * the page info, or the shared default when page_info is absent. Because this happens in the
 * superclass constructor call, the filtered list is fixed when the object is built. The sections
 * field keeps the unfiltered data. The like and collect counters and flags are var, so they can be
 * changed in place on a card.
 */
package app.ixdatra

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName
import video.model.UuidHolder

/**
 * 短剧信息流分页响应
 *
 * 说明：
 * - 继承 [PagedResult]（泛型为具体的 [IxdaTra]）
 * - 将 [sections] 中的短剧扁平化后交给父类
 */
data class IxdaTraFeedPage(
    @SerializedName("list")
    @JSONField(name = "list")
    val sections: List<Section>? = null,
    @SerializedName("page_info")
    @JSONField(name = "page_info")
    val pageInfo: PagedResult.PageInfo? = null
) : PagedResult<IxdaTraFeedPage.IxdaTra>(
    sections?.flattenShortPlays() ?: emptyList(),
    pageInfo ?: PagedResult.defaultPageInfo
) {

    /**
     * 分栏数据
     */
    data class Section(
        @SerializedName("short_plays")
        @JSONField(name = "short_plays")
        val shortPlayerList: List<IxdaTra>? = null
    )

    /**
     * 单个短剧卡片信息
     */
    data class IxdaTra(
        @SerializedName("id")
        @JSONField(name = "id")
        val id: Int? = null,
        @SerializedName("short_play_name")
        @JSONField(name = "short_play_name")
        val ixdaTraName: String? = null,
        @SerializedName("current_count")
        @JSONField(name = "current_count")
        val currentCount: Int = 0,
        @SerializedName("cover_url")
        @JSONField(name = "cover_url")
        val coverUrl: String? = null,
        @SerializedName("complete_status")
        @JSONField(name = "complete_status")
        val completeStatus: Int = 0,
        @SerializedName("movie_clips_cover")
        @JSONField(name = "movie_clips_cover")
        val movieClipsCover: String? = null,
        @SerializedName("movie_clips_url_h264")
        @JSONField(name = "movie_clips_url_h264")
        val movieClipsUrlH264: String? = null,
        @SerializedName("movie_clips_url_h265")
        @JSONField(name = "movie_clips_url_h265")
        val movieClipsUrlH265: String? = null,
        @SerializedName("first_chapter_url")
        @JSONField(name = "first_chapter_url")
        val firstChapterUrl: String? = null,
        @SerializedName("collect_count")
        @JSONField(name = "collect_count")
        var collectCount: Int = 0,
        @SerializedName("favor_count")
        @JSONField(name = "favor_count")
        var favorCount: Int = 0,
        @SerializedName("favored")
        @JSONField(name = "favored")
        var favored: Boolean = false,
        @SerializedName("collected")
        @JSONField(name = "collected")
        var collected: Boolean = false,
    ) : UuidHolder()

    /**
     * Prints only the raw sections and page info, not the filtered list held by the parent.
     */
    override fun toString(): String {
        return "IxdaTraFeedResponsePage(" +
                "section=$sections, " +
                "pageInfo=$pageInfo)"
    }

    /**
     * The extension lives in the companion so the superclass constructor call can use it before
     * the instance exists.
     */
    companion object {
        /**
         * 扁平化所有分栏中的短剧，并过滤掉没有首集地址的短剧
         */
        fun List<Section>.flattenShortPlays(): List<IxdaTra> =
            flatMap {
                // A section whose play list is null adds nothing instead of failing.
                it.shortPlayerList ?: emptyList()
            }.filter {
                // Example: sections [[a("x"), b("  ")], [c(null)]] flatten to [a, b, c] and then
                // filter to [a]. Order across sections is kept.
                !it.firstChapterUrl.isNullOrBlank()
            }
    }
}
