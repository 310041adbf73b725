package com.torbedor.imageloader.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Shows the picture in shades of grey.
 */
class GrayscaleTransformation() : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The result has the input's size and config, so nothing is scaled.
        val result = pool.get(toTransform.width, toTransform.height, TransformUtils.configOf(toTransform))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Saturation 0 turns each pixel into a weighted grey of its red, green and blue and keeps
        // its alpha.
        paint.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        Canvas(result).drawBitmap(toTransform, 0f, 0f, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }

    /**
     * The key is a constant, so all instances share cached results.
     */
    private fun key(): String = "GrayscaleTransformation()"

    override fun equals(other: Any?): Boolean = other is GrayscaleTransformation && other.key() == key()

    override fun hashCode(): Int = key().hashCode()
}
