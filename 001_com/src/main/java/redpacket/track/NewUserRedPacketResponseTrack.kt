/*
 * Holds one response record as mutable fields that Gson writes under the JSON keys in
 * @SerializedName, and hands the event name "new_user_red_packet_response" to AbsTechTrace.
 */
package redpacket.track

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

/**
 * responseTime and cost start at null, while the other numbers start at 0, so an unset time stays
 * null rather than reading as zero.
 */
class NewUserRedPacketResponseTrack(
    @SerializedName("status")
    var status: Int? = 0,

    @SerializedName("page")
    var loadPage: String? = null,

    @SerializedName("retry_count")
    var retryCount: Int? = 0,

    @SerializedName("request_id")
    var requestId: String? = null,

    @SerializedName("launch_time")
    var launchTime: Long? = 0,

    @SerializedName("response_time")
    var responseTime: Long? = null,

    @SerializedName("cost")
    var cost: Long? = null,

    @SerializedName("oaid")
    var oaid: String? = null,

    @SerializedName("extra")
    var other: String? = null,

    ) : AbsTechTrace("new_user_red_packet_response") {
}
