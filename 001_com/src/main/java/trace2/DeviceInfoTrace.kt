/*
 * A trace event named "device_info" that carries the manufacturer, emotion version and oaid as
 * nullable strings. Gson writes them under the keys given by @SerializedName. Each field stays
 * null until its setter is called.
 */
package trace2

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

class DeviceInfoTrace : AbsTechTrace("device_info") {

    @SerializedName("manufacturer")
    private var manufacturer: String? = null

    /**
     * The JSON key is emotion_version, which differs from the Kotlin property name.
     */
    @SerializedName("emotion_version")
    private var emotionVersion: String? = null

    @SerializedName("oaid")
    private var oaid: String? = null


    fun getEmotionVersion(): String? {
        return emotionVersion
    }

    fun getManufacturer(): String? {
        return manufacturer
    }

    fun getOaid(): String? {
        return oaid
    }

    fun setEmotionVersion(emotionVersion: String?) {
        this.emotionVersion = emotionVersion
    }

    fun setManufacturer(manufacturer: String?) {
        this.manufacturer = manufacturer
    }

    fun setOaid(oaid: String?) {
        this.oaid = oaid
    }

}
