/*
 * Holds one show record as mutable fields that Gson writes under the JSON keys in @SerializedName,
 * and hands the event name "new_user_red_packet_show" to AbsTechTrace.
 */
package redpacket.track

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

/**
 * Two durations are written: loadToShowTime under "cost" and launchToShowTime under
 * "cost_from_launch". Each defaults to 0 until set.
 */
class NewUserRedPacketShowTrack(
    @SerializedName("status")
    var status: Int? = 0,

    @SerializedName("retry_count")
    var retryCount: Int? = 0,

    @SerializedName("page")
    var showPage: String? = null,

    @SerializedName("request_id")
    var requestId: String? = null,

    @SerializedName("cost")
    var loadToShowTime: Long? = 0,

    @SerializedName("cost_from_launch")
    var launchToShowTime: Long? = 0,

    @SerializedName("extra")
    var other: String? = null,

    ) : AbsTechTrace("new_user_red_packet_show") {
}
