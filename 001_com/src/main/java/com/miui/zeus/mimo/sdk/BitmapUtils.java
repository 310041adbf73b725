/*
 * Inspects image files and prepares bitmaps for display. Two checks read only a file's header
 * through BitmapFactory bounds decoding and compare the reported mime type with imageMimeTypes.
 * The remaining helpers rescale a bitmap, build memory-saving decode options and convert dp to
 * pixels. Each method that has a PatchProxy guard returns the redirect's result when it reports
 * isSupported, and otherwise runs its own body.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

public class BitmapUtils {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The order of this list matters: isPrimaryImageType compares against index 0 only, while
     * isSupportedImage accepts any entry.
     */
    private static final String[] imageMimeTypes = {StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")};

    // Checks whether the file's decoded mime type equals the first entry of imageMimeTypes.
    public static boolean isPrimaryImageType(String path) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path}, null, changeQuickRedirect, true, 2618, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outMimeType and the dimensions without
        // allocating pixels. A file that cannot be decoded leaves outMimeType null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (!TextUtils.equals(options.outMimeType, imageMimeTypes[0])) {
            return false;
        }
        return true;
    }

    public static boolean isSupportedImage(String path) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path}, null, changeQuickRedirect, true, 2619, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Returns on the first matching entry; if the loop ends with no match, the file is
        // rejected.
        for (String mimeType : imageMimeTypes) {
            if (TextUtils.equals(options.outMimeType, mimeType)) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        Object[] args = {bitmap, new Integer(targetWidth), new Integer(targetHeight)};
        PatchProxyResult result = PatchProxy.proxy(args, null, changeQuickRedirect, true, 2620, new Class[]{Bitmap.class, Integer.TYPE, Integer.TYPE}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept: a 200x100 bitmap with
        // target 100x100 gets factors 0.5 and 1.0 and comes out 100x100.
        matrix.postScale((float) targetWidth / width, (float) targetHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. On API 19 and below,
        // inSampleSize 2 also halves each dimension, so a 1080x1920 image decodes at 540x960.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            options.inSampleSize = 2;
        }
        return options;
    }

    public static int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
