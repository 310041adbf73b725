package com.torbedor.app.did

import com.google.gson.annotations.SerializedName

/**
 * The body of the device-id service's answer: the id given to this device.
 */
data class IdResponse(
    @SerializedName(value = "device_id", alternate = ["deviceId", "did", "id"])
    val deviceId: String? = null
) {
    /**
     * Empty when the answer had none of the four field names.
     */
    fun getId(): String = deviceId ?: ""
}
