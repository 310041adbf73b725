package com.torbedor.imageloader.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Draws a ring of the border width and colour around a circular picture.
 */
class CircleBorderTransformation(private val borderWidth: Float, private val borderColor: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val result = TransformUtils.copyOf(pool, toTransform)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderWidth
        paint.color = borderColor
        val size = minOf(result.width, result.height)
        // The stroke is centred on the circle, so radius (size - borderWidth) / 2 keeps the ring
        // inside the shorter side. For example, size 100 and width 4 give radius 48, and the ring
        // spans 46 to 50.
        Canvas(result).drawCircle(result.width / 2f, result.height / 2f, (size - borderWidth) / 2f, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }

    /**
     * Both width and colour are in the key, so a change in either is cached apart.
     */
    private fun key(): String = "CircleBorderTransformation($borderWidth,$borderColor)"

    override fun equals(other: Any?): Boolean = other is CircleBorderTransformation && other.key() == key()

    override fun hashCode(): Int = key().hashCode()
}
