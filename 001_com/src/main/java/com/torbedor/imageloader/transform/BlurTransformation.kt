package com.torbedor.imageloader.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Blurs the picture (radius in pixels, up to 25); the work is done on a copy scaled down to an eighth.
 */
class BlurTransformation(context: Context, private val radius: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val scale = 8
        // For example, 400x300 is blurred at 50x37. Each side is at least 1, even for inputs under
        // 8 pixels.
        val width = (toTransform.width / scale).coerceAtLeast(1)
        val height = (toTransform.height / scale).coerceAtLeast(1)
        val small = pool.get(width, height, Bitmap.Config.ARGB_8888)
        Canvas(small).apply {
            // The scale draws the whole picture into the small bitmap.
            scale(1f / scale, 1f / scale)
            drawBitmap(toTransform, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        }
        // The radius is clamped to 1..25 and halved for the box blur. Radius 10 gives 5, and
        // radius 1 gives 0, which is raised to 1.
        TransformUtils.boxBlur(small, (radius.coerceIn(1f, 25f) / 2f).toInt().coerceAtLeast(1))
        // The small bitmap is returned at an eighth of the input's size.
        return small
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }

    /**
     * The radius is in the key, so different radii are cached apart.
     */
    private fun key(): String = "BlurTransformation($radius)"

    override fun equals(other: Any?): Boolean = other is BlurTransformation && other.key() == key()

    override fun hashCode(): Int = key().hashCode()
}
