package app.channel3

import com.google.gson.annotations.SerializedName

/**
 * The store's navigation tabs as the server sends them ("list"); FeedConverter.mapUsers turns
 * them into LocalChannelItemModel. Every field may be absent or null in the answer.
 */
data class ChannelModel(
    @SerializedName("list")
    val listValue: List<ChannelItemModel?>? = null
)

/**
 * The "" defaults apply only when this constructor runs; the fields are nullable, so a null must
 * still be handled.
 */
data class ChannelItemModel(
    @SerializedName("key")
    val keyValue: String? = "",
    @SerializedName("title")
    val titleValue: String? = "",
    @SerializedName("url")
    val urlValue: String? = "",
    @SerializedName("icon")
    val iconValue: String? = "",
    @SerializedName("cate_ids")
    val cateIdsValue: String? = ""
)
