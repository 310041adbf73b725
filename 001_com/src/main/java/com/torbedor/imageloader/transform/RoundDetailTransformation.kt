package com.torbedor.imageloader.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Centre-crops the picture to the size asked for and rounds each corner by its own radius.
 */
class RoundDetailTransformation(private val topLeft: Float, private val topRight: Float, private val bottomLeft: Float, private val bottomRight: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Passed clockwise from top left, so bottom right comes before bottom left, unlike the
        // constructor's order.
        return TransformUtils.round(pool, toTransform, outWidth, outHeight, floatArrayOf(topLeft, topRight, bottomRight, bottomLeft))
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }

    /**
     * All four radii are in the key, so each combination is cached apart.
     */
    private fun key(): String = "RoundDetailTransformation($topLeft,$topRight,$bottomLeft,$bottomRight)"

    override fun equals(other: Any?): Boolean = other is RoundDetailTransformation && other.key() == key()

    override fun hashCode(): Int = key().hashCode()
}
