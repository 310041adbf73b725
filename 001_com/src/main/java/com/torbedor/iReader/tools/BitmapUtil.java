package com.torbedor.iReader.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap checks, decoding, saving, drawing views and text into bitmaps, and the default covers
 * of the book types (1 txt, 5 epub, 26 and 27 comics).
 */
public class BitmapUtil {

    // ---- checks: one rule under the names the callers use ----

    /** Null or recycled: a bitmap that must not be drawn. */
    public static boolean isRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean isRecycle(Bitmap bitmap) {
        return isRecycled(bitmap);
    }

    public static boolean isInvalid(Bitmap bitmap) {
        return isRecycled(bitmap);
    }

    public static boolean isInvalidBitmap(Bitmap bitmap) {
        return isRecycled(bitmap);
    }

    public static boolean isBitmapInvalid(Bitmap bitmap) {
        return isRecycled(bitmap);
    }

    public static boolean isEmptyBitmap(Bitmap bitmap) {
        return isRecycled(bitmap);
    }

    public static boolean isBitmapEmpty(Bitmap bitmap) {
        return isRecycled(bitmap);
    }

    public static boolean isBitmapUnusable(Bitmap bitmap) {
        return isRecycled(bitmap);
    }

    /** Whether the bitmap can be shown as a cover. */
    public static boolean canSetCover(Bitmap bitmap) {
        return !isRecycled(bitmap) && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    // ---- default covers ----

    private static int coverRes(int bookType) {
        switch (bookType) {
            case 1:
                return R.drawable.ic_bookshelf_cover_txt;
            case 26:
            case 27:
                return R.drawable.cover_cartoon;
            default:
                return R.drawable.cover_default;
        }
    }

    private static Bitmap decodeRes(int resId) {
        try {
            Bitmap b = BitmapFactory.decodeResource(APP.getResources(), resId);
            return b != null ? b : BitmapFactory.decodeResource(APP.getResources(), R.drawable.cover_default);
        } catch (Throwable e) {
            LOG.e(e);
            return null;
        }
    }

    /** The default cover of the book type. */
    public static Bitmap getCoverType(int bookType) {
        return decodeRes(coverRes(bookType));
    }

    public static Bitmap coverTypeOf(int bookType) {
        return getCoverType(bookType);
    }

    public static Bitmap getDefaultCover(int bookType) {
        return getCoverType(bookType);
    }

    public static Bitmap getBookTypeCover(int bookType) {
        return getCoverType(bookType);
    }

    public static Bitmap getDefaultCoverIcon(int bookType) {
        return getCoverType(bookType);
    }

    public static Bitmap getDefaultCoverRes(int bookType) {
        return getCoverType(bookType);
    }

    public static Bitmap getTypeCover(int bookType) {
        return getCoverType(bookType);
    }

    /** The format label drawn on a cover ("TXT", "EPUB"); none for comics. */
    public static String getTypeLabel(int styleType, String typeKey) {
        if (styleType == 26 || styleType == 27 || TextUtils.isEmpty(typeKey)) {
            return "";
        }
        return typeKey.toUpperCase();
    }

    /** The author line drawn on a default cover; none for comics. */
    public static String getCoverLabel(int bookType, String author) {
        if (bookType == 26 || bookType == 27 || TextUtils.isEmpty(author)) {
            return "";
        }
        return author;
    }

    // ---- decoding ----

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError | Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
        return decodeFile(path, options);
    }

    public static Bitmap decodeStreamSampled(InputStream in, BitmapFactory.Options options) {
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (OutOfMemoryError | Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    // ---- drawing ----

    /** The bitmap cut to a circle of its smaller side. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (isRecycled(bitmap)) {
            return bitmap;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return out;
    }

    /** What the view shows, drawn into a bitmap of its size; null before it is laid out. */
    public static Bitmap createViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap createBitmapFromView(View view) {
        return createViewBitmap(view);
    }

    /**
     * The text drawn on a bitmap of the width, wrapped; a background of -1 is transparent, a
     * height of -1 fits the text.
     */
    public static Bitmap createTextBitmap(String text, int bgColor, int textColor, int textSize, int height, int width) {
        if (text == null || width <= 0) {
            return null;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, false);
        int h = height > 0 ? height : Math.max(1, layout.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (bgColor != -1) {
            canvas.drawColor(bgColor);
        }
        layout.draw(canvas);
        return bitmap;
    }

    // ---- saving ----

    /** Writes the bitmap to the path as JPEG (PNG when the path ends with .png). */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (isRecycled(bitmap) || TextUtils.isEmpty(path)) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = FILE.createDirWithFile(path);
            out = new FileOutputStream(file);
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 90, out);
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            FILE.close(out);
        }
    }

    /** Copies a downloaded cover from the cache to the book's cover path. */
    public static boolean saveCover(String cachePath, String coverPath) {
        return FILE.isExist(cachePath) && FILE.copy(cachePath, coverPath) == 0;
    }

    /** Re-encodes the image file as the cover file. */
    public static boolean convertImage(String from, String to) {
        Bitmap bitmap = decodeFile(from, null);
        if (bitmap == null) {
            return false;
        }
        boolean ok = saveBitmap(bitmap, to);
        bitmap.recycle();
        return ok;
    }

    /**
     * Scales the image file to at most the height and width, writes it to the target path and
     * answers that path.
     */
    public static String zoomImageToFile(Context context, String srcPath, String targetPath, int height, int width)
            throws java.io.IOException {
        Bitmap src = decodeFile(srcPath, null);
        if (src == null || height <= 0 || width <= 0) {
            throw new java.io.IOException("cannot read image " + srcPath);
        }
        float scale = Math.min(1f, Math.min(width / (float) src.getWidth(), height / (float) src.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
        boolean ok = saveBitmap(scaled, targetPath);
        if (scaled != src) {
            scaled.recycle();
        }
        src.recycle();
        if (!ok) {
            throw new java.io.IOException("cannot write image " + targetPath);
        }
        return targetPath;
    }
}
