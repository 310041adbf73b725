/*
 * Classifies a device id string by its first letter and length, and builds a short description
 * from that classification.
 */
package app.device

object DeviceIdFormatter {

    fun describe(raw: String?): String = when {
        isBoxId(raw) -> "boxId:${raw?.length}"
        isDataBox(raw) -> "boxData${raw?.length}"
        else -> "deviceId为空"
    }

    fun isBoxId(value: String?): Boolean{
        // BoxId 必须是 B 开头且长度为 89
        if (value.isNullOrEmpty()) return false
        return value.startsWith("B") && value.length == 89
    }

    private fun isDataBox(value: String?): Boolean{
        if (value.isNullOrEmpty()) return false
        return value.startsWith("D") && value.length > 89
    }
    
    /**
     * Returns 0 for a B id of exactly 89 chars and 1 for a D id longer than 89. Anything else
     * returns 2, including null or empty input.
     */
    fun getType(box: String?): Int = when {
        isBoxId(box) -> 0
        isDataBox(box) -> 1
        else -> 2
    }


}
