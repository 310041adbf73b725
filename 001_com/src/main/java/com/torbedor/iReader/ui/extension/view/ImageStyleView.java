package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 阅读菜单里的主题/背景色块。
 * <p>
 * type 1：圆形色块（阅读菜单的主题按钮），选中时画 selectBitmap 或选中描边；
 * type 2：圆角矩形色块（自定义背景的颜色/图片）；
 * type 3：圆角矩形缩略图（字体设置页的主题项），右上角可带角标（tagBitmap）。
 * style 0/1 是白天的普通/选中样式，2/3 是夜间的（见 ReadThemeUtil.getStyleNormal/Selected）。
 */
public class ImageStyleView extends ImageView {

    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_ROUND_RECT = 2;
    public static final int TYPE_THUMB = 3;

    private int mType = TYPE_ROUND_RECT;
    private int mStyleNormal = 0;
    private int mStyleSelected = 1;
    private int mColor = Color.TRANSPARENT;
    /**
     * Records whether a colour was set, since transparent is also a colour value. The fill is
     * drawn only when it was set.
     */
    private boolean mHasColor;
    private Bitmap mBitmap;
    private Bitmap mTagBitmap;
    private Bitmap mSelectBitmap;
    private boolean mIsSelect;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final RectF mTmp = new RectF();
    private final Matrix mMatrix = new Matrix();
    private final float mDensity;

    public ImageStyleView(Context context) {
        this(context, null);
    }

    public ImageStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(2 * mDensity);
    }

    public void setType(int type) {
        mType = type;
        invalidate();
    }

    public void setType(int type, int styleNormal, int styleSelected) {
        mType = type;
        mStyleNormal = styleNormal;
        mStyleSelected = styleSelected;
        invalidate();
    }

    public int getType() {
        return mType;
    }

    public void setColor(int color) {
        mColor = color;
        mHasColor = true;
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    /** @param refresh 是否立即重绘 */
    public void setBitmap(Bitmap bitmap, boolean refresh) {
        mBitmap = bitmap;
        if (refresh) {
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** 右上角角标（如 VIP）。 */
    public void setTagBitmap(Bitmap bitmap, boolean refresh) {
        mTagBitmap = bitmap;
        if (refresh) {
            invalidate();
        }
    }

    /** 选中时盖在中间的图（如对勾）。 */
    public void setSelectBitmap(Bitmap bitmap) {
        mSelectBitmap = bitmap;
        invalidate();
    }

    public void setIsSelect(boolean select) {
        mIsSelect = select;
        invalidate();
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    private boolean isNightStyle() {
        // Styles 2 and 3 are the night ones. The selected style applies while selected, otherwise
        // the normal one.
        return (mIsSelect ? mStyleSelected : mStyleNormal) >= 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no room inside the padding, only the default ImageView drawing happens.
        if (w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The shape is inset by the stroke width (2 dp at construction) so the selection border is
        // not cut off at the view's edges.
        float inset = mStrokePaint.getStrokeWidth();
        if (mType == TYPE_CIRCLE) {
            // The circle's diameter is the shorter side minus the inset on both sides, centred in
            // the padded area.
            float d = Math.min(w, h) - 2 * inset;
            float cx = getPaddingLeft() + w / 2f;
            float cy = getPaddingTop() + h / 2f;
            mRect.set(cx - d / 2, cy - d / 2, cx + d / 2, cy + d / 2);
        } else {
            mRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                    getPaddingLeft() + w - inset, getPaddingTop() + h - inset);
        }
        // For a circle the corner radius is half its width, which turns the round rect into a
        // circle. Other types use 4 dp corners.
        float radius = mType == TYPE_CIRCLE ? mRect.width() / 2 : 4 * mDensity;

        if (mHasColor) {
            mFillPaint.setColor(mColor);
            canvas.drawRoundRect(mRect, radius, radius, mFillPaint);
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // The bitmap is drawn through a shader filling the shape, so it gets the same rounded
            // outline.
            BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The larger ratio is used so the bitmap covers the shape as a centre crop. For
            // example, a 100×50 shape and a 50×50 bitmap give scale 2 and a 100×100 image shifted
            // up by 25, cropping 25 at top and bottom.
            float scale = Math.max(mRect.width() / mBitmap.getWidth(), mRect.height() / mBitmap.getHeight());
            mMatrix.reset();
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(mRect.left + (mRect.width() - mBitmap.getWidth() * scale) / 2,
                    mRect.top + (mRect.height() - mBitmap.getHeight() * scale) / 2);
            shader.setLocalMatrix(mMatrix);
            mBitmapPaint.setShader(shader);
            canvas.drawRoundRect(mRect, radius, radius, mBitmapPaint);
            // The shader is cleared because the select bitmap below is drawn with the same paint.
            mBitmapPaint.setShader(null);
        }

        // 普通的 drawable（setImageResource）画在色块之上
        super.onDraw(canvas);

        if (mIsSelect) {
            if (mSelectBitmap != null && !mSelectBitmap.isRecycled()) {
                // The select bitmap is drawn at its own pixel size, centred on the shape.
                mTmp.set(mRect.centerX() - mSelectBitmap.getWidth() / 2f, mRect.centerY() - mSelectBitmap.getHeight() / 2f,
                        mRect.centerX() + mSelectBitmap.getWidth() / 2f, mRect.centerY() + mSelectBitmap.getHeight() / 2f);
                canvas.drawBitmap(mSelectBitmap, null, mTmp, mBitmapPaint);
            } else {
                // Only without a select bitmap does the selection show as a border.
                mStrokePaint.setColor(isNightStyle() ? 0xFF8A8A8A : 0xFFE8554D);
                canvas.drawRoundRect(mRect, radius, radius, mStrokePaint);
            }
        } else if (mType == TYPE_CIRCLE || mHasColor) {
            // 浅色色块在白底上要有一圈淡边
            mStrokePaint.setColor(isNightStyle() ? 0x33FFFFFF : 0x1A000000);
            // The faint border is 1 dp. The width is restored because the next draw uses it as the
            // inset and the selection border uses it too.
            float old = mStrokePaint.getStrokeWidth();
            mStrokePaint.setStrokeWidth(1 * mDensity);
            canvas.drawRoundRect(mRect, radius, radius, mStrokePaint);
            mStrokePaint.setStrokeWidth(old);
        }

        // The tag is drawn unscaled in the top-right of the padded area, and last, so it sits on
        // top of everything.
        if (mTagBitmap != null && !mTagBitmap.isRecycled()) {
            float left = getWidth() - getPaddingRight() - mTagBitmap.getWidth();
            canvas.drawBitmap(mTagBitmap, left, getPaddingTop(), null);
        }
    }
}
