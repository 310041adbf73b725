package com.torbedor.imageloader.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Draws a border of the given width and colour along the picture edge, with rounded corners.
 */
class RoundBorderTransformation(private val radius: Float, private val borderWidth: Float, private val borderColor: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val result = TransformUtils.copyOf(pool, toTransform)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderWidth
        paint.color = borderColor
        // The stroke is centred on the rectangle, so an inset of half the width keeps it inside.
        // For example, width 4 on 100x100 gives the rect 2..98.
        val half = borderWidth / 2f
        val rect = RectF(half, half, result.width - half, result.height - half)
        // radius is measured on the stroke's centre line.
        Canvas(result).drawRoundRect(rect, radius, radius, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }

    /**
     * All three values are in the key, so a change in any one is cached apart.
     */
    private fun key(): String = "RoundBorderTransformation($radius,$borderWidth,$borderColor)"

    override fun equals(other: Any?): Boolean = other is RoundBorderTransformation && other.key() == key()

    override fun hashCode(): Int = key().hashCode()
}
