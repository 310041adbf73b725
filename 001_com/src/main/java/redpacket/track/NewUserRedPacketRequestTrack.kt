/*
 * Holds one request record as mutable fields that Gson writes under the JSON keys in
 * @SerializedName, and hands the event name "new_user_red_packet_request" to AbsTechTrace.
 */
package redpacket.track

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

/**
 * Being a data class, equals, hashCode, toString and copy are generated from all nine properties.
 * Because the properties are vars, changing one after storing the object in a hash set changes its
 * hash.
 */
data class NewUserRedPacketRequestTrack(

    @SerializedName("status")
    var status: Int? = 0,

    @SerializedName("page")
    var loadPage: String? = null,

    @SerializedName("retry_count")
    var retryCount: Int? = 0,

    @SerializedName("request_id")
    var requestId: String? = null,

    @SerializedName("start_time")
    var startRequestTime: Long? = 0,

    @SerializedName("launch_time")
    var launchTime: Long? = 0,

    @SerializedName("cost")
    var cost: Long? = 0,

    @SerializedName("oaid")
    var oaid: String? = null,

    @SerializedName("extra")
    var other: String? = null,

    ) : AbsTechTrace("new_user_red_packet_request") {
}
