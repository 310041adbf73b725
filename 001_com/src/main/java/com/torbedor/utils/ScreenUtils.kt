package com.torbedor.utils

import android.content.Context
import android.content.res.Resources

/** Screen size in pixels; a null context falls back to the system display metrics. */
object ScreenUtils {

    /**
     * Without a context, Resources.getSystem() metrics are used, which carry no app-specific
     * configuration.
     */
    @JvmStatic
    fun getScreenWidth(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.heightPixels
}
