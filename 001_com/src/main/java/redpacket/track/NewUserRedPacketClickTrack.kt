/*
 * Holds one click record as mutable fields that Gson writes under the JSON keys in
 * @SerializedName, and hands the event name "new_user_red_packet_click" to AbsTechTrace.
 */
package redpacket.track

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

/**
 * Numbers default to 0 and strings to null, so callers set only what they have; showToClickTime is
 * written under the key "cost".
 */
class NewUserRedPacketClickTrack(
    @SerializedName("status")
    var status: Int? = 0,

    @SerializedName("retry_count")
    var retryCount: Int? = 0,

    @SerializedName("page")
    var showPage: String? = null,

    @SerializedName("request_id")
    var requestId: String? = null,

    @SerializedName("click_type")
    var clickType: Int? = 0,

    @SerializedName("cost")
    var showToClickTime: Long? = 0,

    @SerializedName("extra")
    var other: String? = null

) : AbsTechTrace("new_user_red_packet_click") {
}
