/*
 * A trace event that carries a nullable integer code and a status string under the JSON keys code
 * and status, with its event name fixed in the AbsTechTrace constructor.
 */
package trace2

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

class ShumeiIdFailTrace : AbsTechTrace("shumei_id_acquisition_fail") {

    @SerializedName("code")
    private var code: Int? = null

    @SerializedName("status")
    private var status: String? = null

    fun getCode(): Int? {
        return code
    }

    fun getStatus(): String? {
        return status
    }

    fun setCode(code: Int?) {
        this.code = code
    }

    fun setStatus(status: String?) {
        this.status = status
    }
}
