package com.torbedor.imageloader.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Crops the picture to the circle inside its square centre.
 */
class CircleTransformation() : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return TransformUtils.circle(pool, toTransform, outWidth, outHeight)
    }

    /**
     * With no parameters, the key is one constant string.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }

    private fun key(): String = "CircleTransformation()"

    /**
     * Every instance equals every other, so the caches treat them as one transformation.
     */
    override fun equals(other: Any?): Boolean = other is CircleTransformation && other.key() == key()

    override fun hashCode(): Int = key().hashCode()
}
