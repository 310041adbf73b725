/*
 * A Glide Transformation that blurs a bitmap. transform calls blur, which shrinks the image by
 * scale, blurs it with RenderScript's ScriptIntrinsicBlur or with FastBlur, and can paint a color
 * layer over the result. Whether RenderScript is tried depends on an int kept through
 * PreferenceHelper: a stored 0 makes later calls skip RenderScript. The disk cache key and
 * hashCode come from radius and scale, while equals also compares the two flags. Every method
 * except equals first asks PatchProxy.proxy and returns its result when isSupported is set.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;
import com.zalmevel.BitmapFactoryReplace;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.security.MessageDigest;

import mimo_1011.strings.codec.StringDecoder;

public class BlurTransformation implements Transformation<Bitmap> {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Blur radius used when a constructor is given none. It is passed unchanged to
     * ScriptIntrinsicBlur.setRadius or to FastBlur.
     */
    private static final int DEFAULT_RADIUS = 25;
    /**
     * Downscale divisor: both sides are integer-divided by it before blurring, so an 800x400
     * bitmap becomes 100x50.
     */
    private static final int DEFAULT_SCALE = 8;
    private static final String KEY_PREFIX = StringDecoder.decode(new byte[]{}, "");
    /**
     * When false, transform returns its input resource without blurring.
     */
    private boolean enabled = true;
    /**
     * When true, blur returns a new bitmap with a color layer drawn over the blurred one.
     */
    private boolean overlayEnabled = false;
    private int radius;
    private int scale;

    public BlurTransformation() {
        this(DEFAULT_RADIUS, DEFAULT_SCALE, true, false);
    }

    public BlurTransformation(int radius) {
        this(radius, DEFAULT_SCALE, true, false);
    }

    public BlurTransformation(int radius, boolean enabled) {
        this(radius, DEFAULT_SCALE, enabled, false);
    }

    public BlurTransformation(boolean overlayEnabled) {
        this(DEFAULT_RADIUS, DEFAULT_SCALE, true, overlayEnabled);
    }

    public BlurTransformation(int radius, boolean enabled, boolean overlayEnabled) {
        this(radius, DEFAULT_SCALE, enabled, overlayEnabled);
    }

    /**
     * Every other constructor delegates here. Scale is only settable through this constructor, so
     * all the others use DEFAULT_SCALE.
     */
    public BlurTransformation(int radius, int scale, boolean enabled, boolean overlayEnabled) {
        this.radius = radius;
        this.scale = scale;
        this.enabled = enabled;
        this.overlayEnabled = overlayEnabled;
    }

    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, resource, new Integer(outWidth), new Integer(outHeight)}, this, changeQuickRedirect, false, 2927, new Class[]{Context.class, Resource.class, Integer.TYPE, Integer.TYPE}, Resource.class);
        if (result.isSupported) {
            return (Resource) result.result;
        }
        try {
            // Blurs only when enabled and Glide's Util accepts the requested size; otherwise the
            // input resource is returned as is.
            if (enabled && Util.isValidDimensions(outWidth, outHeight)) {
                BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
                Bitmap bitmap = resource.get();
                Bitmap blurred = blur(context.getApplicationContext(), bitmapPool, bitmap);
                // If blur handed back the very same bitmap, nothing new is wrapped and the
                // original resource is returned. A new bitmap is wrapped together with the pool so
                // Glide can recycle it.
                if (!bitmap.equals(blurred)) {
                    return BitmapResource.obtain(blurred, bitmapPool);
                }
            }
        } catch (Throwable unused) {
        }
        // Any failure during blurring, including the size errors raised in blur, falls through to
        // this return of the unblurred input.
        return resource;
    }

    public Bitmap blur(@NonNull Context context, @NonNull BitmapPool bitmapPool, @NonNull Bitmap bitmap) {
        Bitmap blurred;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, bitmapPool, bitmap}, this, changeQuickRedirect, false, 2928, new Class[]{Context.class, BitmapPool.class, Bitmap.class}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int scale = this.scale;
        // Integer division: scale 8 turns 800x400 into 100x50. A scale of 0 throws
        // ArithmeticException. A side shorter than scale becomes 0, which createScaledBitmap
        // rejects. The catch in transform turns either case into the unblurred input.
        int scaledWidth = width / scale;
        int scaledHeight = height / scale;
        // copy makes a mutable ARGB_8888 bitmap. The RenderScript path writes its output back into
        // this copy, so the bitmap from Glide is not written to.
        Bitmap copy = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false).copy(Bitmap.Config.ARGB_8888, true);
        StringDecoder.decode(new byte[]{}, "");
        // Diagnostic text noting whether this runs on the main thread; it is built but not logged.
        new StringBuilder().append(StringDecoder.decode(new byte[]{}, "")).append(Thread.currentThread() == Looper.getMainLooper().getThread()).toString();
        try {
            // If the chosen path throws, FastBlur runs on the same scaled copy as a last resort.
            blurred = blurWithFallback(context, copy, this.radius);
        } catch (Throwable e) {
            blurred = FastBlur.blur(copy, this.radius);
        }
        if (this.overlayEnabled) {
            try {
                // The overlay color comes from a fixed string given to Color.parseColor. If
                // parsing or drawing fails, the stack trace is printed and the plain blurred
                // bitmap is returned.
                return applyColorOverlay(blurred, Color.parseColor(StringDecoder.decode(new byte[]{}, "")));
            } catch (Throwable e) {
                e.printStackTrace();
                return blurred;
            }
        }
        return blurred;
    }

    private Bitmap blurWithFallback(Context context, Bitmap bitmap, int radius) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, bitmap, new Integer(radius)}, this, changeQuickRedirect, false, 2930, new Class[]{Context.class, Bitmap.class, Integer.TYPE}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        // A stored 0 means RenderScript is skipped entirely and FastBlur is used.
        if (PreferenceHelper.loadInt() == 0) {
            return FastBlur.blur(bitmap, radius);
        }
        Bitmap blurred = blurWithRenderScript(context, bitmap, radius);
        if (blurred != null) {
            // Records the outcome: 1 after a non-null result, 0 after a null one. Storing 0 sends
            // later calls to the FastBlur branch above.
            PreferenceHelper.saveInt(1);
            return blurred;
        }
        PreferenceHelper.saveInt(0);
        return FastBlur.blur(bitmap, radius);
    }

    private Bitmap blurWithRenderScript(Context context, Bitmap bitmap, int radius) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, bitmap, new Integer(radius)}, this, changeQuickRedirect, false, 2931, new Class[]{Context.class, Bitmap.class, Integer.TYPE}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        RenderScript renderScript = null;
        try {
            renderScript = RenderScript.create(context);
        } catch (Throwable e) {
        }
        if (renderScript == null) {
            // Returns null rather than throwing, so blurWithFallback can detect the failure and
            // store 0.
            return null;
        }
        try {
            renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // The output allocation uses the input's type, so the blurred pixels copied back fit
            // the bitmap exactly.
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blurScript.setInput(input);
            // A radius that the intrinsic does not accept makes setRadius throw, and the catch
            // below turns that into null.
            blurScript.setRadius(radius);
            blurScript.forEach(output);
            // Writes the result into the passed-in bitmap, so the same instance is returned rather
            // than a new one.
            output.copyTo(bitmap);
            // From Android M on, releaseAllContexts is called; on older versions only this context
            // is destroyed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                RenderScript.releaseAllContexts();
            } else {
                renderScript.destroy();
            }
            input.destroy();
            output.destroy();
            blurScript.destroy();
            return bitmap;
        } catch (Throwable e) {
            return null;
        }
    }

    private Bitmap applyColorOverlay(Bitmap bitmap, int color) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{bitmap, new Integer(color)}, this, changeQuickRedirect, false, 2929, new Class[]{Bitmap.class, Integer.TYPE}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        // Draws the source first and then fills the whole area with the paint color, so the
        // color's alpha decides how much of the blur shows through. The input bitmap is only read.
        Bitmap overlaid = BitmapFactoryReplace.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlaid);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        canvas.drawRect(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), paint);
        return overlaid;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        if (PatchProxy.proxy(new Object[]{messageDigest}, this, changeQuickRedirect, false, 2934, new Class[]{MessageDigest.class}, Void.TYPE).isSupported) {
            return;
        }
        // The digest text is KEY_PREFIX followed by radius and scale as decimal text; for example,
        // radius 25 and scale 8 append "258". Key.CHARSET fixes the byte encoding.
        messageDigest.update((KEY_PREFIX + this.radius + this.scale).getBytes(Key.CHARSET));
    }

    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2932, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return StringDecoder.decode(new byte[]{}, "") + this.radius + StringDecoder.decode(new byte[]{}, "") + this.scale + StringDecoder.decode(new byte[]{}, "");
    }

    public int hashCode() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2933, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        // Radius is weighted by 1000 and scale by 10, plus a fixed offset; for example, radius 25
        // and scale 8 add 25080 to it. Objects that equals treats as equal share radius and scale,
        // so they also share this hash.
        return (this.radius * 1000) + 1066807208 + (this.scale * 10);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when radius, scale and both flags all match. Unlike the other methods, this
        // one makes no PatchProxy check.
        return (obj instanceof BlurTransformation) && ((BlurTransformation) obj).radius == this.radius && ((BlurTransformation) obj).scale == this.scale && ((BlurTransformation) obj).enabled == this.enabled && ((BlurTransformation) obj).overlayEnabled == this.overlayEnabled;
    }
}
