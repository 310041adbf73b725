package com.torbedor.imageloader.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Combines the picture with the mask drawable (drawn at its size) by the given mode; SRC_IN keeps the picture only where the mask is.
 */
class MaskShapeTransformation(private val mask: Drawable, private val mode: PorterDuff.Mode) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // ARGB_8888 gives the result an alpha channel for the mask's shape to live in.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // The mask is stretched to the picture's size; this also changes the bounds of the shared
        // drawable.
        mask.setBounds(0, 0, result.width, result.height)
        mask.draw(canvas)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // The mask already drawn is the destination and the picture is the source of the mode.
        paint.xfermode = PorterDuffXfermode(mode)
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }

    /**
     * The key uses the mask object's identity, so two separate masks never share a key, even if
     * they draw alike.
     */
    private fun key(): String = "MaskShapeTransformation(${System.identityHashCode(mask)},$mode)"

    override fun equals(other: Any?): Boolean = other is MaskShapeTransformation && other.key() == key()

    override fun hashCode(): Int = key().hashCode()
}
