/*
 * Answers two device checks, Android O or older and a manufacturer name containing "huawei",
 * computing each on its first call and caching the result for later calls.
 */
package app.device2

import android.os.Build
import java.util.Locale

object DeviceQuirks {
    /**
     * -1 means not yet checked, 1 means true and 0 means false.
     */
    private var legacySdkState = -1
    private var huaweiState = -1

    @JvmStatic
    fun isLegacySdk(): Boolean {
        if (legacySdkState == -1) {
            legacySdkState = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) 1 else 0
        }
        return legacySdkState == 1
    }

    @JvmStatic
    fun isHuawei(): Boolean {
        if (huaweiState == -1) {
            val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
            huaweiState = if (manufacturer.contains("huawei")) 1 else 0
        }
        return huaweiState == 1
    }
}
