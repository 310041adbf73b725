/*
 * Holds one listing section as Gson reads it from JSON: display texts, a more-link with its title,
 * two display flags and the nested short plays.
 */
package app.local

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and absent keys keep these
 * values; contentType falls back to -1 and short_plays to an empty list.
 */
data class LocalSection(
    @SerializedName("id")
    val id:String="",
    @SerializedName("resource_type")
    val resourceType:String="",
    @SerializedName("component_type")
    val componentType:String="",
    @SerializedName("content_type")
    val contentType:Int=-1,
    @SerializedName("title")
    val title:String="",
    @SerializedName("desc")
    val desc:String="",
    @SerializedName("show_more")
    val showMore:Boolean=false,
    @SerializedName("more_url")
    val moreUrl:String="",
    @SerializedName("more_title")
    val moreTitle:String="",
    @SerializedName("is_history_show")
    val isHistoryShow:Boolean=false,
    @SerializedName("show_info")
    val showInfo:String="",
    @SerializedName("short_plays")
    val shortPlayerList:List<LocalIxdaTra> = emptyList()

)
