/*
 * Switches an Activity's status bar between dark and light icon modes and provides two status bar
 * utilities. Each public mode setter first tries two vendor-specific reflection hooks, whose
 * exceptions are swallowed. On API 23+ it then overwrites the decor view's systemUiVisibility with
 * a fixed flag set. The V2 setters use SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, which lets content lay
 * out beneath the status bar. The object also reads the status bar height from the platform dimen
 * and hides views found in the decor view.
 */
package com.evvolin.ssp.ad.statusbar

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

object StatusBarHelper {
    /**
     * 默认状态栏颜色半透明颜色，透明度 122
     */
    const val DEFAULT_STATUS_BAR_ALPHA = 122

    /**
     * 设置状态栏为深色模式
     */
    @TargetApi(23)
    fun setDarkMode(activity: Activity) {
        // Passing false clears the vendor dark-icon flag; on a device without these hooks each
        // call ends in a swallowed exception and changes nothing.
        applyMiuiStatusBarMode(activity, false)
        applyMeizuStatusBarMode(activity, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The assignment replaces every existing visibility flag, so a light-status-bar bit
            // set earlier is dropped rather than merged.
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    /**
     * 设置状态栏为深色模式
     */
    @TargetApi(23)
    fun setDarkModeV2(activity: Activity) {
        applyMiuiStatusBarMode(activity, false)
        applyMeizuStatusBarMode(activity, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * 设置状态栏为Light模式
     */
    @TargetApi(23)
    fun setLightMode(activity: Activity) {
        applyMiuiStatusBarMode(activity, true)
        applyMeizuStatusBarMode(activity, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * 设置状态栏为Light模式
     */
    @TargetApi(23)
    fun setLightModeV2(activity: Activity) {
        applyMiuiStatusBarMode(activity, true)
        applyMeizuStatusBarMode(activity, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * 修改miui状态栏字体颜色
     *
     * @param dark     状态栏字体是否为深色
     */
    private fun applyMiuiStatusBarMode(activity: Activity, dark: Boolean) {
        val clazz: Class<*> = activity.window.javaClass
        try {
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            // The field is static, so the receiver passed to getInt is ignored.
            val darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams)
            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            // setExtraFlags takes a value and a mask; the mask is always the dark-mode bit, so
            // only that bit changes, and it is set to the bit or to 0.
            extraFlagField.invoke(activity.window, if (dark) darkModeFlag else 0, darkModeFlag)
        } catch (ignored: Exception) {
        }
    }

    /**
     * 修改meizu状态栏字体颜色
     *
     * @param dark     状态栏字体是否为深色
     */
    private fun applyMeizuStatusBarMode(activity: Activity, dark: Boolean) {
        try {
            val lp = activity.window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // The flag is a static field, so a null receiver is enough to read it.
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            if (dark) {
                value = value or bit
            } else {
                // Masking with the inverted bit clears only that bit, e.g. value 0b1010 with bit
                // 0b0010 becomes 0b1000.
                value = value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            // Assigning the attributes back asks the window to apply the modified params.
            activity.window.attributes = lp
        } catch (ignored: Exception) {
        }
    }

    /**
     * 获取手机顶部状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // Looks up the platform's own status_bar_height dimen; getDimensionPixelSize turns it into
        // whole pixels.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        result = context.resources.getDimensionPixelSize(resourceId)
        return result
    }

    /**
     * 隐藏假状态栏
     * @param activity 要隐藏的Activity
     */
    fun hideFakeStatusBarView(activity: Activity) {
        // Both lookups search the whole decor view tree, and the nullable types let a missing view
        // be skipped.
        val decorView = activity.window.decorView as ViewGroup
        val fakeStatusBarView: View? = decorView.findViewById(0)
        fakeStatusBarView?.visibility = View.GONE
        val fakeTranslucentView: View? = decorView.findViewById<View?>(0)
        fakeTranslucentView?.visibility = View.GONE
    }
}
