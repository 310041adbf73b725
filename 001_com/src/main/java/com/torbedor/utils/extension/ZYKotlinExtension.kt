@file:JvmName("ZYKotlinExtensionKt")

package com.torbedor.utils.extension

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat

/** dp to pixels with the system display density, as a Float (callers round with toInt()). */
fun getDp(value: Number): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), Resources.getSystem().displayMetrics)

/** `16.getDp()`: the same as getDp(16). */
@JvmName("getDpOf")
fun Number.getDp(): Float = getDp(this)

/**
 * Uses the system display density, not a context's. At density 2.0, dpToPx(16) gives 32.0f.
 */
fun dpToPx(value: Number): Float = getDp(value)

/** `48.dpToPx()`: the same as dpToPx(48). */
@JvmName("dpToPxOf")
fun Number.dpToPx(): Float = getDp(this)

/** `8.dp`: pixels of 8 dp. */
val Number.dp: Float
    /**
     * Each of these gets its own JvmName because getDp(Number), Number.getDp() and this getter
     * would all compile to a static getDp(Number) in this file class.
     */
    @JvmName("dpValueOf") get() = getDp(this)

/** A drawable resource, or null when the id is unknown. */
fun Int.resToDrawable(context: Context): Drawable? = ContextCompat.getDrawable(context, this)
