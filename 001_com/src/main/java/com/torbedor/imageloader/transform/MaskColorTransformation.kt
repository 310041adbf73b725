package com.torbedor.imageloader.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Lays the colour (with its alpha) over the picture.
 */
class MaskColorTransformation(private val color: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val result = TransformUtils.copyOf(pool, toTransform)
        // drawColor blends over the picture, so the colour's alpha sets how strongly it covers. An
        // alpha of 0x80 covers about half.
        Canvas(result).drawColor(color)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }

    /**
     * The colour int is the key, so each colour is cached apart.
     */
    private fun key(): String = "MaskColorTransformation($color)"

    override fun equals(other: Any?): Boolean = other is MaskColorTransformation && other.key() == key()

    override fun hashCode(): Int = key().hashCode()
}
