package com.torbedor.app.image.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View

/**
 * The options of one image load: what to load (key, thumbnail), how to show it (placeholder,
 * error, size, shape, effects) and where it goes (target view or callback, preload, or request
 * for the bitmap).
 */
interface IImageBuilder {
    /**
     * Returns nothing: inside the builder block it is called as a statement.
     */
    fun with(context: Context)

    fun key(key: Any?): IImageBuilder

    fun thumbnail(thumbnail: Any?): IImageBuilder

    fun placeholder(resId: Int): IImageBuilder

    fun placeholder(placeHolder: Drawable): IImageBuilder

    fun error(resId: Int): IImageBuilder

    fun error(error: Drawable): IImageBuilder

    fun size(size: Int): IImageBuilder

    fun size(width: Int, height: Int): IImageBuilder

    fun bitmapConfig(bitmapConfig: Bitmap.Config): IImageBuilder

    /**
     * Like with, gray, blur, mask, radius and border, this returns nothing and cannot be chained.
     */
    fun circleCrop(circleCrop: Boolean)

    fun gray(gray: Boolean)

    fun blur(radius: Float)

    fun maskColor(color: Int, mode: PorterDuff.Mode)

    fun maskDrawable(drawable: Drawable?, mode: PorterDuff.Mode)

    fun radius(topLeft: Int, topRight: Int, bottomLeft: Int, bottomRight: Int)

    fun border(width: Float, color: Int)

    /**
     * Told of the load's end, besides any target.
     */
    fun listener(listener: IRequestListener)

    /** Loads into the view (an ImageView shows it, any other view gets it as background). */
    fun target(target: View)

    fun target(target: IImageTarget)

    fun preload()

    /** The loaded bitmap; null without a context or key. */
    suspend fun request(): Bitmap?
}
