/*
 * Rounds a bitmap's corners for Glide and, when borderWidth is positive, strokes a rounded border
 * in borderColor over the result. transform lets TransformationUtils do the rounding and then
 * draws on that bitmap. equals, hashCode and updateDiskCacheKey each cover the same three values,
 * so transformations with equal settings match in Glide's caches. equals, transform and
 * updateDiskCacheKey first defer to PatchProxy.proxy and return its result when it is supported.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.zalmevel.BitmapFactoryReplace;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import mimo_1011.strings.codec.StringDecoder;

public class RoundedCornerBorderTransformation extends BitmapTransformation {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String ID = StringDecoder.decode(new byte[0], "");
    private static final byte[] ID_BYTES;
    private int radius;
    private int borderWidth;
    private int borderColor;

    static {
        Charset charset = Key.CHARSET;
        // These bytes go into the digest ahead of the three field values in updateDiskCacheKey.
        ID_BYTES = StringDecoder.decode(new byte[0], "").getBytes(charset);
    }

    public RoundedCornerBorderTransformation(int radius, int borderWidth, int borderColor) {
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public boolean equals(Object obj) {
        ChangeQuickRedirect changeQuickRedirect = RoundedCornerBorderTransformation.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, 2936, new Class[]{Object.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        if (this == obj) {
            return true;
        }
        // Exact class comparison, so a subclass instance never equals an instance of this class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RoundedCornerBorderTransformation roundedCornerBorderTransformation = (RoundedCornerBorderTransformation) obj;
        return this.radius == roundedCornerBorderTransformation.radius && this.borderWidth == roundedCornerBorderTransformation.borderWidth && this.borderColor == roundedCornerBorderTransformation.borderColor;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals; for radius 8, borderWidth 2 and borderColor 0 this
        // gives (8*31+2)*31+0 = 7750.
        return (((this.radius * 31) + this.borderWidth) * 31) + this.borderColor;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        ChangeQuickRedirect changeQuickRedirect = RoundedCornerBorderTransformation.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{pool, bitmap, new Integer(outWidth), new Integer(outHeight)}, this, changeQuickRedirect, false, 2935, new Class[]{BitmapPool.class, Bitmap.class, Integer.TYPE, Integer.TYPE}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        Bitmap roundedCorners = TransformationUtils.roundedCorners(pool, bitmap, this.radius);
        // If rounding returns null, a new outWidth by outHeight ARGB_8888 bitmap from
        // BitmapFactoryReplace takes its place, so the border still has a canvas.
        if (roundedCorners == null) {
            roundedCorners = BitmapFactoryReplace.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }
        // The canvas draws straight onto the rounded bitmap, so the border is painted over the
        // image in place.
        Canvas canvas = new Canvas(roundedCorners);
        // A zero or negative border width skips drawing and returns the rounded bitmap as is.
        if (this.borderWidth > 0) {
            // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the curved stroke.
            Paint paint = new Paint(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(this.borderColor);
            paint.setStrokeWidth(this.borderWidth);
            // A stroke is centred on the rectangle's edge, so only half its width lands inside the
            // bitmap: a width of 4 shows 2 pixels along each side.
            RectF rectF = new RectF(0.0f, 0.0f, outWidth, outHeight);
            float cornerRadius = this.radius;
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }
        return roundedCorners;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        ChangeQuickRedirect changeQuickRedirect = RoundedCornerBorderTransformation.changeQuickRedirect;
        if (PatchProxy.proxy(new Object[]{messageDigest}, this, changeQuickRedirect, false, 2937, new Class[]{MessageDigest.class}, Void.TYPE).isSupported) {
            return;
        }
        messageDigest.update(ID_BYTES);
        // Twelve bytes hold three big-endian ints; radius 8 adds 00 00 00 08, so radius, width and
        // color all take part in the cache key.
        messageDigest.update(ByteBuffer.allocate(12).putInt(this.radius).putInt(this.borderWidth).putInt(this.borderColor).array());
    }
}
