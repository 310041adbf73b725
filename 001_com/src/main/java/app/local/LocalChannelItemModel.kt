/*
 * Gson maps one channel entry from JSON; missing keys keep the empty-string defaults, since every
 * field has one.
 */
package app.local

import com.google.gson.annotations.SerializedName

data class LocalChannelItemModel(
    @SerializedName("key")
    val key: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("url")
    val url: String = "",
    @SerializedName("icon")
    val icon: String = "",
    @SerializedName("cate_ids")
    val cateIds: String = ""
)
