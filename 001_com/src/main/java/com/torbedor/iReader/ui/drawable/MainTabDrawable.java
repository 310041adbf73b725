/*
 * Paints a solid color across its bounds and, when a bitmap was loaded, draws it on top, stretched
 * to the full width and down to a fixed pixel height. The bitmap matrix is rebuilt on every bounds
 * change and on setImmersive, which decides whether the image starts below the status bar or at
 * the very top. Drawing skips the bitmap when none was loaded, when it is hidden with
 * setShowBitmap, or when it has been recycled.
 */
package com.torbedor.iReader.ui.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.Keep;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;

@Keep
public class MainTabDrawable extends ColorDrawable {

    private Bitmap mBitmap;
    private Matrix mBitmapMatrix;
    private int mBitmapHeight;
    private int mStatusBarHeight;
    private boolean isShowBitmap = true;

    public MainTabDrawable() {
        this(0xFFFFFFFF);
    }

    public MainTabDrawable(int color) {
        super(color);
        // Only this exact color loads the toolbar background image and switches the fill to
        // 0xffffffff; any other color leaves mBitmap null, so the drawable paints just the color.
        if (color == 0xFFFC422C) {
            Context context = APP.getAppContext();
            setColor(0xffffffff);
            mBitmap = VolleyLoader.getInstance().get(context, R.drawable.bg_book_library_tool_bar);
            mBitmapMatrix = new Matrix();
            mBitmapHeight = Util.dipToPixel2(240);
        }
    }

    public MainTabDrawable(int color, int resId, int bitmapHeight) {
        super(color);
        Context context = APP.getAppContext();
        mBitmap = VolleyLoader.getInstance().get(context, resId);
        mBitmapMatrix = new Matrix();
        mBitmapHeight = Util.dipToPixel2(bitmapHeight);
    }

    /**
     * The matrix is created in the same place as any loaded bitmap, so the mBitmap check also
     * covers it. Example: bounds 1080 wide, bitmap 540×324, mBitmapHeight 720 px, status bar 72 px
     * gives scale (2, 2) and then a shift down by 72, so the image covers y 72 to 720.
     */
    private void resetBitmapMatrix() {
        if (mBitmap != null) {
            Rect bounds = getBounds();
            mBitmapMatrix.reset();
            mBitmapMatrix.setScale(bounds.width() * 1f / mBitmap.getWidth(), (mBitmapHeight - mStatusBarHeight) * 1f / mBitmap.getHeight());
            mBitmapMatrix.postTranslate(0, mStatusBarHeight);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A recycled bitmap cannot be drawn, so it is skipped and only the color shows.
        if (mBitmap != null && isShowBitmap && !BitmapUtil.isRecycled(mBitmap)) {
            canvas.drawBitmap(mBitmap, mBitmapMatrix, null);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        resetBitmapMatrix();
    }

    /**
     * mStatusBarHeight starts at 0, so until setImmersive(false) is called the image begins at the
     * top of the bounds.
     */
    public void setImmersive(boolean immersive) {
        if (immersive) {
            mStatusBarHeight = 0;
        } else {
            mStatusBarHeight = Util.getStatusBarHeight();
        }
        resetBitmapMatrix();
        invalidateSelf();
    }

    public void setShowBitmap(boolean showBitmap) {
        isShowBitmap = showBitmap;
        invalidateSelf();
    }
}
