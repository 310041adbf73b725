/*
 * Models a play's detail response and turns it into one page of playable episodes. Gson and
 * fastjson read it through matching key names. While the object is being built, each parsed
 * episode receives the play's id, name, cover, collect, completion status, current count and
 * record number. Episodes with no play_url are then dropped. The page's hasMore flag comes from
 * comparing the last raw episode's order with target_count, and the nested classes hold the JSON
 * sub-objects.
 */
package app.ixdatra

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName
import video.model.UuidHolder

/**
 * hasMore reads the last episode before filtering, so a trailing episode without play_url still
 * counts. For example, if orders run 1 to 20 and target_count is 60, then 20 < 60 and hasMore is
 * true. If target_count is missing it becomes 0, so hasMore is false for any non-negative order.
 */
data class IxdaTraDetail(
    @SerializedName("id")
    @JSONField(name = "id")
    val ixdaTraId: Int = 0,
    @SerializedName("name")
    @JSONField(name = "name")
    val name: String = "",
    @SerializedName("complete_status")
    @JSONField(name = "complete_status")
    val completeStatus: Int = -1,
    @SerializedName("cover")
    @JSONField(name = "cover")
    val cover: String = "",
    @SerializedName("start_charge_point")
    @JSONField(name = "start_charge_point")
    val startChargePoint: Int? = null,
    @SerializedName("episode_list")
    @JSONField(name = "episode_list")
    val episodeList: List<EpisodeItem>? = null,
    @SerializedName("collect")
    @JSONField(name = "collect")
    val collect: Collect? = null,
    @SerializedName("vip")
    @JSONField(name = "vip")
    val vip: Vip? = null,
    @SerializedName("virtual_account")
    @JSONField(name = "virtual_account")
    val virtualAccount: VirtualAccount? = null,
    @SerializedName("current_count")
    @JSONField(name = "current_count")
    val currentCount: Int = 0,
    @SerializedName("target_count")
    @JSONField(name = "target_count")
    val targetCount: Int? = null,
    @SerializedName("first_tag_id")
    @JSONField(name = "first_tag_id")
    val firstTagId: String? = null,
    @SerializedName("limit")
    @JSONField(name = "limit")
    val limit: Limit? = null,
    @SerializedName("zy_record_numer")
    @JSONField(name = "zy_record_numer")
    val recordNumber: String? = null,
) : PagedResult<IxdaTraDetail.EpisodeItem>(
    // Copy the play's details onto every episode and keep only the playable ones
    list = episodeList.orEmpty().map { item ->
        item.playId = ixdaTraId
        // This is the play-level count, so every episode gets the same value.
        item.currentCount = currentCount
        item.playName = name
        // The same Collect instance goes to every episode, so a change to its status or count
        // through one episode shows in all of them and in collect.
        item.playCollect = collect
        item.playCompleteStatus = completeStatus
        // This replaces the episode's default "" with the play's value, which may be null.
        item.recordNumber = recordNumber
        item.playCover = cover
        // The map returns the same objects it received, so the entries of episodeList and of the
        // page list are shared and both carry the copied fields.
        item
    }.filter { !it.playUrl.isNullOrEmpty() },
    pageInfo = PagedResult.PageInfo(
        hasMore = ((episodeList?.lastOrNull()?.order) ?: 0) < (targetCount ?: 0)
    )
) {
    // Fields without name annotations are not in the payload; they keep their defaults until
    // IxdaTraDetail copies the play's values onto them.
    data class EpisodeItem(
        @SerializedName("id")
        @JSONField(name = "id")
        val id: Int = 0,
        @SerializedName("order")
        @JSONField(name = "order")
        val order: Int = 0,
        @SerializedName("cover")
        @JSONField(name = "cover")
        val cover: String? = null,
        @SerializedName("play_url")
        @JSONField(name = "play_url")
        val playUrl: String? = null,
        @SerializedName("play_url_265")
        @JSONField(name = "play_url_265")
        val playUrl265: String? = null,
        @SerializedName("duration")
        @JSONField(name = "duration")
        val duration: Long? = null,
        @SerializedName("favor")
        @JSONField(name = "favor")
        val favor: Favor? = null,
        @SerializedName("collected")
        @JSONField(name = "collected")
        var collected: Boolean = false,
        var playId: Int = 0,
        var currentCount: Int = 0,
        var playName: String = "",
        var playCollect: Collect? = null,
        var playCompleteStatus: Int = -1,
        var playCover: String = "",
        var recordNumber: String? = "",
    ) : UuidHolder()
    // This replaces the generated text with the label IxdaTraDetailResponsePage and prints only
    // constructor fields, not the inherited list or pageInfo.
    override fun toString(): String {
        return "IxdaTraDetailResponsePage(id=$ixdaTraId, name=$name, completeStatus=$completeStatus, cover=$cover, startChargePoint=$startChargePoint, episodeList=$episodeList, collect=$collect, vip=$vip, virtualAccount=$virtualAccount, currentCount=$currentCount, targetCount=$targetCount, firstTagId=$firstTagId, limit=$limit, recordNumber=$recordNumber)"
    }

    // If is_vip is absent it reads as false, while expire stays null.
    data class Vip(
        @SerializedName("is_vip")
        @JSONField(name = "is_vip")
        val isVip: Boolean = false,
        @SerializedName("expire")
        @JSONField(name = "expire")
        val expire: Int? = null
    )

    // Every field is nullable with no default value, so missing keys stay null and callers must
    // handle that.
    data class Limit(
        @SerializedName("type")
        @JSONField(name = "type")
        val type: Int? = null,
        @SerializedName("date_type")
        @JSONField(name = "date_type")
        val dateType: Int? = null,
        @SerializedName("hour")
        @JSONField(name = "hour")
        val hour: Int? = null,
        @SerializedName("min")
        @JSONField(name = "min")
        val min: Int? = null,
        @SerializedName("limit_count")
        @JSONField(name = "limit_count")
        val limitCount: Int? = null,
        @SerializedName("limit_pre")
        @JSONField(name = "limit_pre")
        val limitPre: Int? = null,
        @SerializedName("limit_next")
        @JSONField(name = "limit_next")
        val limitNext: Int? = null
    )

    // The counts are vars, so they can be changed after parsing.
    data class VirtualAccount(
        @SerializedName("virtual_num")
        @JSONField(name = "virtual_num")
        var virtualNum: Int? = null,
        @SerializedName("voucher_num")
        @JSONField(name = "voucher_num")
        var voucherNum: Int? = null
    )

    // Both fields are mutable with false and 0 defaults, and one instance is shared across all
    // episodes of the play.
    data class Collect(
        @SerializedName("status")
        @JSONField(name = "status")
        var status: Boolean = false,
        @SerializedName("count")
        @JSONField(name = "count")
        var count: Int = 0
    )

    // This has the same shape as Collect but belongs to a single episode, read from its favor key,
    // so it is not shared.
    data class Favor(
        @SerializedName("status")
        @JSONField(name = "status")
        var status: Boolean = false,
        @SerializedName("count")
        @JSONField(name = "count")
        var count: Int = 0
    )
}
