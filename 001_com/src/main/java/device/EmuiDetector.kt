/*
 * Reads the EMUI version from the system property EMUI_PROPERTY_KEY by calling the hidden
 * SystemProperties.get through reflection, and yields an empty string when that fails.
 * isEmuiDevice and isHonorWithoutEmui both build on isHonor, a case-insensitive match of
 * Build.MANUFACTURER against MANUFACTURER_HONOR, combined with that version string. Nothing is
 * cached, so every check reads the manufacturer and the property again.
 */
package device

import android.os.Build
import android.text.TextUtils
import com.torbedor.iReader.tools.LOG

/**
 * 检测华为EMUI版本的util工具类
 * 通过反射获取系统属性，需要注意机型的兼容性。
 */
object EmuiDetector {

    private const val MANUFACTURER_HONOR = "HONOR"
    private const val SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties"
    private const val EMUI_PROPERTY_KEY = "ro.build.version.emui"

    private const val GET_METHOD_NAME = "get"

    /**
     * 判断是否荣耀系列的手机
     *
     * @return
     * 荣耀系列的手机返回为true
     * 否则为false
     */
    private val isHonor: Boolean
        get() = Build.MANUFACTURER.equals(MANUFACTURER_HONOR, ignoreCase = true)

    /**
     * 判断是否EMUI系列的手机。
     * 判断依据是：
     * 1. ro.build.version.emui非空
     * 2. Build.MANUFACTURER为Honor
     *
     * @return
     * EMUI系列的手机返回为true
     * 否则为false
     */
    private val isEmuiDevice: Boolean
        get() {
            val emuiVersion = emuiVersion
            // Both conditions must hold, so a device from another manufacturer is never reported
            // as an EMUI device, even when the property is set.
            return isHonor && !TextUtils.isEmpty(emuiVersion)
        }

    val emuiVersion: String
        /**
         * 使用反射调用方式获取EMUI版本号，由于非公开API，调用请注意机型兼容性
         *
         * @return 获取成功时，返回系统属性的值
         * 获取失败时，返回空字符串
         */
        get() {
            var version = ""

            try {
                val c = Class.forName(SYSTEM_PROPERTIES_CLASS)
                val getMethod = c.getDeclaredMethod(GET_METHOD_NAME, String::class.java)
                // get is static, so the class object passed as the receiver is ignored; a null
                // return fails the String cast and lands in the catch, leaving version empty.
                version = getMethod.invoke(c, EMUI_PROPERTY_KEY) as String

            } catch (e: Throwable) {
                LOG.e(e)
            }

            return version
        }

    /**
     * 检测没有EMUI版本号的荣耀设备
     */
    fun isHonorWithoutEmui(): Boolean {
        // This reduces to isHonor with an empty version: a matching manufacturer with no property
        // gives true, while a non-empty version or any other manufacturer gives false.
        return isHonor && !isEmuiDevice
    }
}
