/*
 * Gathers device identifiers, SIM details, screen size and model/OS info, and writes them into
 * request query parameters. getDeviceId tries several identifiers in order: IMEI, then OAID, then
 * Android ID, then a fixed string. Callers can ask for the masked form from Internal.mask, which
 * adds the "__" prefix and remaps each digit. Many values are computed once in lazy properties,
 * and the SIM serial used for p1 is also saved in shared preferences through DeviceProvider. The
 * Android ID and several parameters are read only after PrivacyDialogHelper reports agreement.
 */
package com.torbedor.app.provider.device

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import app.antifraud.AntiFraudManager
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper
import com.torbedor.app.device.api.IDevice
import com.torbedor.app.identity.oaid.OAIDHelper
import com.torbedor.app.net.toNetTypeParam
import com.torbedor.app.net.toParamValue
import com.torbedor.mmkvstore.KVStorage
import com.torbedor.utils.ContextUtils
import identity.ImeiHelper
import java.net.URLEncoder

object Device : IDevice {

    private fun getApplicationContext(): Application {
        return ContextUtils.getContext() ?: throw Exception("检查是否执行 ContextUtils.init")
    }

    /**
     * Uses the cached field first, then Internal.androidId, which returns null before privacy
     * agreement. Null becomes "", so a masked call before agreement returns just "__".
     */
    override fun getAndroidId(plaintext: Boolean): String {
        val androidId = androidId ?: Internal.androidId(getApplicationContext()) ?: ""
        return if (plaintext) androidId else Internal.mask(androidId)
    }

    /**
     * Written only by Internal.androidId, which can set it back to null when the lookup fails.
     */
    private var androidId: String? = null

    /**
     * The "__" checks catch a masked empty value, because mask("") is exactly "__". getOaId here
     * always starts from "", so without an IMEI the result comes from the Android ID or the fixed
     * fallback.
     */
    override fun getDeviceId(plaintext: Boolean): String {
        var value = ImeiHelper.getImei() ?: ""
        if (value.isNotEmpty()) {
            if (!plaintext) value = Internal.mask(value)
        } else {
            value = getOaId(plaintext)
            if (value.isEmpty() || value == "__") {
                value = getAndroidId(plaintext)
                if (value.isEmpty() || value == "__") {
                    value = "ffffffffffffffffffffffff"
                }
            }
        }
        return value
    }

    /**
     * Returns "" in plaintext and "__" when masked. OAIDHelper is used only in updateUrlParams.
     */
    override fun getOaId(plaintext: Boolean): String {
        val value = ""
        return if (plaintext) value else Internal.mask(value)
    }

    override fun getDisplayHeight(): Int {
        return displayHeightLazy.value as Int
    }

    override fun getDisplayWidth(): Int {
        return displayWidthLazy.value as Int
    }

    /**
     * Each dimension is read once from the default display's metrics and then cached, so later
     * rotation or resizing is not reflected.
     */
    private val displayHeightLazy = lazy {
        val dm = DisplayMetrics()
        getApplicationContext().getSystemService(Context.WINDOW_SERVICE).let {
            it as WindowManager
        }.defaultDisplay.getMetrics(dm)
        dm.heightPixels
    }

    private val displayWidthLazy = lazy {
        val dm = DisplayMetrics()
        getApplicationContext().getSystemService(Context.WINDOW_SERVICE).let {
            it as WindowManager
        }.defaultDisplay.getMetrics(dm)
        dm.widthPixels
    }

    /**
     * p1, p5, p9, p16, p21, p22, p7 and p34 are always written. p31, p28, p30 and p35 are added
     * only after privacy agreement. p16 and p22 go through urlEncode, which strips spaces, so "A B
     * 1" becomes "AB1".
     */
    override fun updateUrlParams(params: MutableMap<String, String>) {
        val p1 = getP1()
        val p5 = "16"
        val p9 = getSimType()
        val p16 = Build.MODEL.let { urlEncode(it) }
        val p21 = NetProvider.mNetType.getName(getApplicationContext()).let {
            toNetTypeParam(it)
        }
        val p22 = toParamValue(Build.VERSION.RELEASE).let {
            urlEncode(it)
        }

        params.put("p1", toParamValue(p1))
        params.put("p5", p5)
        params.put("p9", toParamValue(p9))
        params.put("p16", toParamValue(p16))
        params.put("p21", p21)
        params.put("p22", p22)
        if (com.vellelor.iReader.ui.activity.PrivacyDialogHelper.isPrivacyAgreed()) {
            params.put("p31", toParamValue(getAndroidId(true)))
            params.put("p28", toParamValue(OAIDHelper.getOaid()))
            params.put("p30", toParamValue(ImeiHelper.getImei()))
            val boxId = AntiFraudManager.getBoxId()
            // A boxId of 100 or more characters is left out. A null boxId counts as length 0.
            if ((boxId?.length ?: 0) < 100) {
                params.put("p35", boxId)
            }
        }
        params.put("p7", toParamValue(getDeviceId(true)))
        params.put("p34", toParamValue(getNavigationBarKey()))
    }

    /**
     * Picks a settings key name from Build.BRAND, compared case-insensitively. An empty brand and
     * any unlisted brand get the same default key as the first listed brand.
     */
    fun getNavigationBarKey(): String? {
        return if (TextUtils.isEmpty(Build.BRAND)) {
            "navigationbar_is_min"
        } else if (Build.BRAND.equals("HUAWEI", ignoreCase = true)) {
            "navigationbar_is_min"
        } else if (Build.BRAND.equals("XIAOMI", ignoreCase = true) || Build.BRAND.equals("Redmi", ignoreCase = true) || Build.BRAND.equals("Meitu", ignoreCase = true)) {
            "force_fsg_nav_bar"
        } else if (Build.BRAND.equals("VIVO", ignoreCase = true) || Build.BRAND.equals("OPPO", ignoreCase = true)) {
            "navigation_gesture_on"
        } else if (Build.BRAND.equals("GIONEE", ignoreCase = true)) {
            "gesture_replace_navigation_bar"
        } else if (Build.BRAND.equals("OnePlus", ignoreCase = true)) {
            "oneplus_fullscreen_gesture_type"
        } else {
            "navigationbar_is_min"
        }
    }

    /**
     * The first launch reads the SIM serial and stores it, even an empty result saved as "". Later
     * launches return the stored value without touching TelephonyManager.
     */
    private val p1Lazy = lazy {
        DeviceProvider.readOrCompute(KEY_P1) {
            getTelephonyManager()?.readSimSerial() ?: ""
        }
    }

    private fun getP1() = p1Lazy.value

    /**
     * Not persisted, so it is computed once per process. If there is no telephony service, the
     * result is SIM_CODE_2.
     */
    private val simTypeLazy = lazy {
        getTelephonyManager()?.readSimCarrier() ?: SIM_CODE_2
    }

    private fun getSimType(): String {
        return simTypeLazy.value
    }

    /**
     * Example: 1080×2340 = 2,527,200 is above 1280×800, giving "19". 480×800 = 384,000 passes
     * 640×480 and fits within 720×720, giving "12".
     */
    private val displayTypeLazy = lazy {
        "${Resolution.compute(getDisplayWidth(), getDisplayHeight())}"
    }

    fun getDisplayType(): String {
        return displayTypeLazy.value
    }

    private object Resolution {
        fun compute(width: Int, height: Int): String {
            // The thresholds are areas in ascending order, and the first match wins.
            val rawValue: Int = width * height
            return when {
                rawValue <= 640 * 480 -> "10"
                rawValue <= 720 * 720 -> "12"
                rawValue <= 1280 * 800 -> "16"
                else -> "19"
            }
        }
    }

    /**
     * The same serial read as p1, but kept only in memory.
     */
    private val simIdLazy = lazy {
        getTelephonyManager()?.readSimSerial() ?: ""
    }

    private fun getSimId(): String = simIdLazy.value

    /**
     * Known operator codes from simOperator map to SIM_CODE_0, SIM_CODE_1 or SIM_CODE_3. Any other
     * non-empty code is returned as is. An empty code, or a SIM not in SIM_STATE_READY, gives
     * SIM_CODE_2.
     */
    private fun TelephonyManager.readSimCarrier(): String {
        return if (simState != TelephonyManager.SIM_STATE_READY) SIM_CODE_2 else {
            val imsi = simOperator
            if (TextUtils.isEmpty(imsi)) SIM_CODE_2 else {
                when (imsi) {
                    "46000", "46002", "46007" -> SIM_CODE_0
                    "46001" -> SIM_CODE_1
                    "46003", "46005", "46011" -> SIM_CODE_3
                    else -> imsi
                }
            }
        }
    }

    /**
     * Trims leading and trailing characters at or below a space. On a Throwable, such as a
     * SecurityException when permission is missing, it returns whatever was read before the
     * failure, which is null if the getter itself threw.
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    private fun TelephonyManager.readSimSerial(): String? {
        var simSerialNumber: String? = null
        return try {
            simSerialNumber = this.simSerialNumber
            simSerialNumber?.trim { it <= ' ' }
        } catch (e: Throwable) {
            simSerialNumber
        }
    }

    /**
     * The as? cast gives null when the service is missing or of another type.
     */
    private val Context.telephonyManager: TelephonyManager?
        get() = this.getSystemService("phone") as? TelephonyManager

    private fun getTelephonyManager(): TelephonyManager? {
        return getApplicationContext().telephonyManager
    }

    private object Internal {

        /**
         * Each digit d becomes inverse(3d mod 10), a one-to-one remap; other characters are copied
         * unchanged. For example, "a12" becomes "__a74": 1 gives 3, which inverts to 7, and 2
         * gives 6, which inverts to 4.
         */
        fun mask(src: String): String {
            val builder = StringBuilder(src.length).append(MASK_PREFIX)
            for (i in src.indices) {
                val c = src[i]
                // 加密时忽略非整数
                if (c in '0'..'9') {
                    val n = c - '0'
                    builder.append((n * 3 % 10).let {
                        inverse(it)
                    }.toString())
                } else {
                    builder.append(c)
                }
            }
            return builder.toString()
        }

        /**
         * Maps i to (10 - i) mod 10 for 0 through 9; mask only ever passes values in that range.
         */
        private fun inverse(i: Int): Int {
            return when(i) {
                0 -> 0
                1 -> 9
                2 -> 8
                3 -> 7
                4 -> 6
                5 -> 5
                6 -> 4
                7 -> 3
                8 -> 2
                9 -> 1
                else -> i
            }
        }

        private const val MASK_PREFIX = "__"

        /**
         * Returns null before privacy agreement and leaves the cache untouched. After agreement it
         * reuses Device.androidId; otherwise it queries Settings.Secure and caches the result,
         * null included.
         */
        @SuppressLint("HardwareIds")
        fun androidId(context: Context): String? {
            val isGranted = PrivacyDialogHelper.isPrivacyAgreed()
            return if (!isGranted) null else androidId
                ?: kotlin.runCatching {
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                }.getOrNull()
                    .also {
                        androidId = it
                    }
        }

    }

    /**
     * Removes every space, then URL-encodes as UTF-8; an empty input becomes "fff". If encoding
     * throws, the original src is returned unchanged.
     */
    fun urlEncode(src: String): String {
        return kotlin.runCatching {
            URLEncoder.encode(
                if (src.isNotEmpty()) " ".toRegex().replace(
                    src,
                    ""
                ) else "fff",
                "utf-8"
            )
        }.getOrNull() ?: src
    }

    /**
     * Values live in the preferences file named by PREFS_NAME. readOrCompute runs the block only
     * when the key is absent, and each write passes its editor to doCommit.
     */
    private object DeviceProvider : KVStorage() {
        fun read(key: String) = obtainSP(PREFS_NAME).getString(key, null)
        fun readOrCompute(key: String, block: () -> String?): String {
            var value = read(key)
            if (value == null) {
                value = block() ?: ""
                write(key, value)
            }
            return value
        }

        fun write(key: String, value: String) {
            obtainEditor(PREFS_NAME).putString(key, value).also { doCommit(it) }
        }
    }

    private const val PREFS_NAME = "device_config"

    /**
     * Preference key under which the SIM serial for p1 is stored.
     */
    private const val KEY_P1 = "p1"

    private const val SIM_CODE_0 = "0"

    private const val SIM_CODE_1 = "1"

    private const val SIM_CODE_2 = "2"

    private const val SIM_CODE_3 = "3"

}
