package com.torbedor.imageloader.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

/** Shared drawing steps of the transformations. */
internal object TransformUtils {

    /**
     * bitmap.config can be null; ARGB_8888 is used then.
     */
    fun configOf(bitmap: Bitmap): Bitmap.Config = bitmap.config ?: Bitmap.Config.ARGB_8888

    /** A mutable ARGB copy to draw on. */
    fun copyOf(pool: BitmapPool, source: Bitmap): Bitmap {
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(source, 0f, 0f, null)
        return result
    }

    private fun shaderPaint(source: Bitmap, width: Int, height: Int): Paint {
        // Center-crop: the larger ratio makes the image cover the target. Example: source 200x100
        // into 50x50 gives scale max(0.25, 0.5) = 0.5, so 100x50, shifted by (50 - 100) / 2 = -25
        // in x and 0 in y.
        val scale = maxOf(width.toFloat() / source.width, height.toFloat() / source.height)
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate((width - source.width * scale) / 2f, (height - source.height * scale) / 2f)
        // CLAMP repeats the edge pixels outside the image.
        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(matrix)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.shader = shader
        return paint
    }

    fun circle(pool: BitmapPool, source: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A size of 0 or less falls back to the source's side, and the smaller side makes the
        // square. Example: out 0x300 on a 200x400 source gives 200x200.
        val size = minOf(outWidth.takeIf { it > 0 } ?: source.width, outHeight.takeIf { it > 0 } ?: source.height)
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, shaderPaint(source, size, size))
        return result
    }

    /** radii: top-left, top-right, bottom-right, bottom-left. */
    fun round(pool: BitmapPool, source: Bitmap, outWidth: Int, outHeight: Int, radii: FloatArray): Bitmap {
        val width = outWidth.takeIf { it > 0 } ?: source.width
        val height = outHeight.takeIf { it > 0 } ?: source.height
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val path = Path()
        // Path wants an x and a y radius per corner; each given radius is used for both, so
        // corners are circular. radii needs at least four values.
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), floatArrayOf(
            radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]
        ), Path.Direction.CW)
        Canvas(result).drawPath(path, shaderPaint(source, width, height))
        return result
    }

    /** Two passes (rows, then columns) of a box blur of the given radius, in place. */
    fun boxBlur(bitmap: Bitmap, radius: Int) {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val out = IntArray(w * h)
        // Rows first (step 1 within a row, w to the next row), then columns from out back into
        // pixels, which setPixels writes.
        blurPass(pixels, out, w, h, radius, 1, w)
        blurPass(out, pixels, h, w, radius, w, 1)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    private fun blurPass(src: IntArray, dst: IntArray, length: Int, lines: Int, radius: Int, step: Int, lineStep: Int) {
        for (line in 0 until lines) {
            val base = line * lineStep
            for (i in 0 until length) {
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                var n = 0
                // The window is clipped at the edges and n counts only the pixels inside it.
                // Example: radius 2 at i = 0 averages 3 pixels; radius 0 copies each pixel.
                for (k in maxOf(0, i - radius)..minOf(length - 1, i + radius)) {
                    val c = src[base + k * step]
                    // ushr keeps alpha in 0..255; shr would turn alpha 128 and above negative.
                    a += c ushr 24
                    r += (c shr 16) and 0xff
                    g += (c shr 8) and 0xff
                    b += c and 0xff
                    n++
                }
                // Integer division rounds each channel down.
                dst[base + i * step] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }
}
