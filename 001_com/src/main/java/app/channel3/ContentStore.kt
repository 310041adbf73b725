/*
 * Models a paged content listing read from JSON through Gson's @SerializedName keys: ContentStore
 * holds Section entries and paging info, each Section nests IxdaTra entries under "short_plays",
 * and each IxdaTra nests Tag entries under "content_tag". Data only flows down this nesting. The
 * types share no state and have no methods beyond those Kotlin generates for data classes.
 * Renaming a property keeps the JSON mapping, but editing an annotation string changes which key
 * is read.
 */
package app.channel3

import com.google.gson.annotations.SerializedName

/**
 * The superclass always receives a non-null list: an absent or null "list" becomes an empty list,
 * and a missing "page_info" falls back to PagedResponse.defaultPageInfo. Callers can page through items
 * without null checks, while section itself may still be null.
 */
data class ContentStore(
    @SerializedName("list")
    val section: List<Section>? = null,
    @SerializedName("page_info")
    val pageInfo: PageInfo? = null
):PagedResponse<ContentStore.Section>(section ?: emptyList(),pageInfo ?: PagedResponse.defaultPageInfo){


    /**
     * One listing section whose properties are all nullable with non-null defaults (empty string,
     * false, empty list, and -1 for contentType). Both null and the default can therefore mean a
     * missing value. The entries come from the "short_plays" key.
     */
    data class Section(
        @SerializedName("id")
        val id: String? = "",
        @SerializedName("resource_type")
        val resourceType: String? = "",
        @SerializedName("component_type")
        val componentType: String? = "",
        @SerializedName("content_type")
        val contentType: Int? = -1,
        @SerializedName("title")
        val title: String? = "",
        @SerializedName("desc")
        val desc: String? = "",
        @SerializedName("show_more")
        val showMore: Boolean? = false,
        @SerializedName("more_url")
        val moreUrl: String? = "",
        @SerializedName("more_title")
        val moreTitle: String? = "",
        @SerializedName("is_history_show")
        val isHistoryShow: Boolean? = false,
        @SerializedName("show_info")
        val showInfo: String? = "",
        @SerializedName("short_plays")
        val shortPlayerList: List<IxdaTra>? = emptyList()
    )

    /**
     * One entry inside a section, with id defaulting to -1 and the counts to 0. collected is the
     * only var in these models, so it alone can be changed in place after parsing.
     */
    data class IxdaTra(
        @SerializedName("id")
        val id: Int? = -1,
        @SerializedName("short_play_name")
        val ixdaTraName: String? = "",
        @SerializedName("current_count")
        val currentCount: Int? = 0,
        @SerializedName("target_count")
        val targetCount: Int? = 0,
        @SerializedName("cover_url")
        val coverUrl: String? = "",
        @SerializedName("complete_status")
        val completeStatus: Int? = 0,
        @SerializedName("movie_clips_cover")
        val movieClipsCover: String? = "",
        @SerializedName("movie_clips_url_h264")
        val movieClipsUrlH264: String? = "",
        @SerializedName("movie_clips_url_h265")
        val movieClipsUrlH265: String? = "",
        @SerializedName("first_chapter_url")
        val firstChapterUrl: String? = "",
        @SerializedName("collect_count")
        val collectCount: Int? = 0,
        @SerializedName("favor_count")
        val favorCount: Int? = 0,
        @SerializedName("favored")
        val favored: Boolean? = false,
        @SerializedName("collected")
        var collected: Boolean? = false,

        @SerializedName("introduce")
        val introduce: String? = "",

        @SerializedName("content_tag")
        val contentTag: List<Tag>? = emptyList(),

    )


    /**
     * Holds a single value read from the "tag_value" key, defaulting to an empty string.
     */
    data class Tag(
        @SerializedName("tag_value")
        val tag: String? = ""
    )
}
