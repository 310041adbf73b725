package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * A book cover with rounded corners. The corners to round are a bit mask: 1 top left, 2 top right,
 * 4 bottom right, 8 bottom left (0x0F all).
 */
public class BookCornersView extends AppCompatImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;
    private int mCorners;

    public BookCornersView(Context context) {
        this(context, null);
    }

    public BookCornersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_XY stretches the cover to the view's bounds, ignoring its aspect ratio.
        setScaleType(ScaleType.FIT_XY);
    }

    public void setCorners(float radius, int corners) {
        mRadius = radius;
        mCorners = corners;
        invalidate();
    }

    /** Crops the cover to fill the view, keeping its middle. */
    public void setClipCenter(boolean clipCenter) {
        setScaleType(clipCenter ? ScaleType.CENTER_CROP : ScaleType.FIT_XY);
    }

    public void loadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A null or empty url loads nothing and keeps the image already shown.
        Glide.with(getContext()).load(url).into(this);
    }

    /** The cover shown; null when it is not a bitmap. */
    public Bitmap getCover() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no radius or no corner bits set, drawing is left unclipped and no path is built.
        if (mRadius > 0 && mCorners != 0) {
            mRect.set(0, 0, getWidth(), getHeight());
            float tl = (mCorners & 1) != 0 ? mRadius : 0;
            float tr = (mCorners & 2) != 0 ? mRadius : 0;
            float br = (mCorners & 4) != 0 ? mRadius : 0;
            float bl = (mCorners & 8) != 0 ? mRadius : 0;
            mClipPath.reset();
            // The radii are x, y pairs clockwise from the top left. For example, mask 5 (1 | 4)
            // rounds only the top left and bottom right.
            mClipPath.addRoundRect(mRect, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
            // Save and restore keep the clip to the image alone, not to later drawing on the
            // canvas.
            canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
