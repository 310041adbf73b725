package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.cache.VolleyLoader;

/**
 * A book cover or avatar: the bitmap fills the view (centre crop) inside a shape: rectangle
 * (0), rounded rectangle (1, see setRadius) or circle (2). Until a cover is set it shows the
 * default bitmap, or else the placeholder drawable. setImageBitmap(bitmap, true) fades the cover in.
 */
public class MultiShapeView extends View {

    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_ROUND_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;

    private static final long FADE_DURATION = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private Bitmap mBitmap;
    private Bitmap mDefaultBitmap;
    private Drawable mPlaceholder;
    private int mShape = SHAPE_RECT;
    private float mRadius;
    private BookEvent mExposeEvent;
    private int mEventExposeFixY;
    private int mEventListItemWidth;

    public MultiShapeView(Context context) {
        super(context);
    }

    public MultiShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShape(int shape) {
        mShape = shape;
        invalidate();
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, false);
    }

    public void setImageBitmap(Bitmap bitmap, boolean fadeIn) {
        mBitmap = bitmap;
        // Fades only when there is a cover. Clearing it shows the default at once.
        if (fadeIn && bitmap != null) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_DURATION).start();
        } else {
            // Stops a running fade that would otherwise end at its own pace after a new image is
            // set.
            animate().cancel();
            setAlpha(1f);
        }
        invalidate();
    }

    public void setCoverBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, false);
    }

    /** Shows the image file at this path (from the image cache), or the default if it has none. */
    public void setCover(String path) {
        // Asks at the view's current size, which is 0 x 0 before the first layout. A null result
        // shows the default.
        Bitmap bitmap = VolleyLoader.getInstance().get(path, getWidth(), getHeight());
        setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The bitmap shown while there is no cover. */
    public void setImageDefault(Bitmap bitmap) {
        mDefaultBitmap = bitmap;
        invalidate();
    }

    public void setPlaceholder(Drawable drawable) {
        mPlaceholder = drawable;
        invalidate();
    }

    /** Drops the cover, so the default shows. */
    public void resetCover() {
        setImageBitmap(null);
    }

    public void setCoverDefault() {
        resetCover();
    }

    public void setExposeEvent(BookEvent event) {
        mExposeEvent = event;
    }

    public BookEvent getExposeEvent() {
        return mExposeEvent;
    }

    /** Pixels of the cover's top that may stay hidden (under a header) while it still counts as seen. */
    public void setmEventExposeFixY(int fixY) {
        mEventExposeFixY = fixY;
    }

    /** The width of the list the cover stands in: a cover starting beyond it is not seen. */
    public void setEventListItemWidth(int width) {
        mEventListItemWidth = width;
    }

    /** Whether the cover is on screen enough for its expose event to count. */
    public boolean isExposed() {
        Rect visible = new Rect();
        // False when the view or a parent is not shown, or no part of it is on screen.
        if (!isShown() || !getGlobalVisibleRect(visible)) {
            return false;
        }
        // A width of 0 turns this check off. With width 1080, a cover starting at x 1100 is not
        // seen.
        if (mEventListItemWidth > 0 && visible.left >= mEventListItemWidth) {
            return false;
        }
        // Height 200 with 150 visible counts when fixY is at least 50. A fixY of 0 needs the whole
        // height on screen.
        return visible.height() + mEventExposeFixY >= getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding that fills the view leaves nothing to draw.
        if (width <= 0 || height <= 0) {
            return;
        }
        mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        // Recycled bitmaps are passed over, since drawing one throws.
        Bitmap bitmap = usable(mBitmap) ? mBitmap : (usable(mDefaultBitmap) ? mDefaultBitmap : null);
        if (bitmap == null) {
            if (mPlaceholder != null) {
                mPlaceholder.setBounds((int) mRect.left, (int) mRect.top, (int) mRect.right, (int) mRect.bottom);
                mPlaceholder.draw(canvas);
            }
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio covers the box in both directions (centre crop). A 100x150 box and a
        // 200x200 bitmap give scale 0.75, so 150x150 shifted 25 px to the left.
        float scale = Math.max(mRect.width() / bitmap.getWidth(), mRect.height() / bitmap.getHeight());
        mMatrix.reset();
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(mRect.left + (mRect.width() - bitmap.getWidth() * scale) / 2f,
                mRect.top + (mRect.height() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        switch (mShape) {
            case SHAPE_CIRCLE:
                // The circle fits the shorter side. The cropped image outside it is not drawn.
                canvas.drawCircle(mRect.centerX(), mRect.centerY(), Math.min(mRect.width(), mRect.height()) / 2f, mPaint);
                break;
            case SHAPE_ROUND_RECT:
                canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
                break;
            default:
                canvas.drawRect(mRect, mPaint);
                break;
        }
        // Lets go of the shader, so the paint does not keep the bitmap between draws.
        mPaint.setShader(null);
    }

    private static boolean usable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }
}
